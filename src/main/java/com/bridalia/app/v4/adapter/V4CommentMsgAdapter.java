/*
 * Shows comment messages as rows with nickname, date, content, source text and avatar. For a fresh
 * row getView inflates item_v4_msg_comment and stores its five views in a Holder as the row tag;
 * on reuse it takes the Holder back. It then fills every view from the item at the given position.
 * Avatars load through the shared RequestManager image loader, with the default profile image as
 * the fallback.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v4.entity.V4MessageItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class V4CommentMsgAdapter extends BaseAdapter {
    private final String TAG = "V4EmptyAdapter";
    private List<V4MessageItem> mItems;
    private Context context;

    public V4CommentMsgAdapter(Context context, List<V4MessageItem> items) {
        LogUtil.d(TAG, "new V4EmptyAdapter");
        this.context = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, since the constructor does not replace null with an empty one.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_v4_msg_comment, null);
            holder = new Holder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.v4_img_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.v4_tv_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.v4_tv_time);
            holder.title = (TextView) convertView.findViewById(R.id.v4_tv_title);
            holder.desc = (TextView) convertView.findViewById(R.id.v4_tv_desc);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        V4MessageItem item = mItems.get(position);

        // Each value is appended to an empty string so it becomes text; a null nickname, date,
        // content or source shows as the word null.
        holder.nickname.setText(item.getNick_name() + "");
        holder.time.setText(item.getDate() + "");
        holder.title.setText(item.getContent() + "");
        // The source text fills the extra description line that this layout has beyond nickname,
        // time and title.
        holder.desc.setText(item.getSource() + "");
        // A non-empty address that does not end in a slash is loaded; anything else sets the
        // default profile image directly.
        if (!TextUtils.isEmpty(item.getAvatar()) && !item.getAvatar().endsWith("/")) {
            try {
                holder.avatar.setDefaultImageResId(R.drawable.dft_avatar_profile);
                holder.avatar.setErrorImageResId(R.drawable.dft_avatar_profile);
                holder.avatar.setImageUrl(VolleyUtil.encodeImageUrl(item.getAvatar()), RequestManager.getImageLoader
                        ());
            } catch (Exception e) {
                // On any exception the error is logged and the default profile image is set, so
                // the row still renders.
                LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
                holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
                e.printStackTrace();
            }
        } else {
            holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
        }
        return convertView;
    }

    /**
     * Only the list reference changes; the base notify makes the widget ask again for the count
     * and the rows.
     */
    public void notifyDataSetChanged(List<V4MessageItem> mItems) {
        this.mItems = mItems;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        CircleImageView avatar;
        TextView nickname;
        TextView title;
        TextView desc;
        TextView time;
    }
}
