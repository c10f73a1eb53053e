/*
 * Shows message items as list rows with nickname, date, content and avatar. getView inflates
 * item_v4_msg_class_dyn only when no row is recycled and caches its views in a Holder set as the
 * row's tag. It then refills every view from the item at that position. The caller's list is held
 * by reference and is swapped through notifyDataSetChanged(List).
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

public class V4ClassDynMsgAdapter extends BaseAdapter {
    private final String TAG = "V4ClassDynMsgAdapter";
    private List<V4MessageItem> mItems;
    private Context context;

    public V4ClassDynMsgAdapter(Context context, List<V4MessageItem> items) {
        LogUtil.d(TAG, "new V4ClassDynMsgAdapter");
        this.context = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because the constructor stores it without a check.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_v4_msg_class_dyn, null);
            holder = new Holder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.v4_img_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.v4_tv_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.v4_tv_time);
            holder.title = (TextView) convertView.findViewById(R.id.v4_tv_title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        V4MessageItem item = mItems.get(position);
        // A null or empty nickname falls back to a fixed label instead of leaving the name blank.
        if (!TextUtils.isEmpty(item.getNick_name())) {
            holder.nickname.setText(item.getNick_name() + "");
        } else {
            holder.nickname.setText("学习助手");
        }
        // Appending an empty string turns each value into text, so a null date or content shows as
        // the word null.
        holder.time.setText(item.getDate() + "");
        holder.title.setText(item.getContent() + "");
        // Only a non-empty address that does not end in a slash is loaded. Every branch sets some
        // image, so a recycled row never keeps the previous item's avatar.
        if (!TextUtils.isEmpty(item.getAvatar()) && !item.getAvatar().endsWith("/")) {
            try {
                holder.avatar.setDefaultImageResId(R.drawable.ic_launcher);
                holder.avatar.setErrorImageResId(R.drawable.ic_launcher);
                holder.avatar.setImageUrl(VolleyUtil.encodeImageUrl(item.getAvatar()), RequestManager
                        .getImageLoader());
            } catch (Exception e) {
                // A failure while starting the load is logged and replaced by the launcher icon,
                // so getView still returns a filled row.
                LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
                holder.avatar.setImageResource(R.drawable.ic_launcher);
                e.printStackTrace();
            }
        } else {
            holder.avatar.setImageResource(R.drawable.ic_launcher);
        }


        return convertView;
    }

    public void notifyDataSetChanged(List<V4MessageItem> mItems) {
        this.mItems = mItems;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        CircleImageView avatar;
        TextView nickname;
        TextView time;
        TextView title;
    }
}
