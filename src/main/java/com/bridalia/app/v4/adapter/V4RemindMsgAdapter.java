/*
 * Fills a ListView with reminder messages, each row showing a sender nickname, date, content text
 * and a round avatar. getView reuses rows through a Holder kept in the view tag. When no nickname
 * is given it shows a fixed default name. It shows the launcher icon when the avatar address is
 * missing, unusable, or its loading throws. notifyDataSetChanged(List) swaps in a new list and
 * refreshes.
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

public class V4RemindMsgAdapter extends BaseAdapter {
    private final String TAG = "V4EmptyAdapter";

    private Context context;
    private List<V4MessageItem> mItems;

    /**
     * The caller's list itself is stored, and it must not be null since getCount reads its size.
     */
    public V4RemindMsgAdapter(Context context, List<V4MessageItem> items) {
        LogUtil.d(TAG, "new V4EmptyAdapter");
        this.context = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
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
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_v4_msg_remind, null);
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
        // TextUtils.isEmpty treats both null and "" as empty, and either one gets the fixed
        // default name.
        if (!TextUtils.isEmpty(item.getNick_name())) {
            holder.nickname.setText(String.valueOf(item.getNick_name()));
        } else {
            holder.nickname.setText("学习助手");
        }
        holder.time.setText(String.valueOf(item.getDate()));
        holder.title.setText(String.valueOf(item.getContent()));
        if (item.getAvatar() == null || item.getAvatar().equals("") || item.getAvatar().endsWith("/")) {
            holder.avatar.setImageResource(R.drawable.ic_launcher);
            return convertView;
        }
        try {
            // Default and error images are set before the URL, so the launcher icon is what shows
            // while loading and on failure.
            holder.avatar.setDefaultImageResId(R.drawable.ic_launcher);
            holder.avatar.setErrorImageResId(R.drawable.ic_launcher);
            holder.avatar.setImageUrl(VolleyUtil.encodeImageUrl(item.getAvatar()), RequestManager.getImageLoader());
        } catch (Exception e) {
            LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
            holder.avatar.setImageResource(R.drawable.ic_launcher);
            e.printStackTrace();
        }
        return convertView;
    }

    public void notifyDataSetChanged(List<V4MessageItem> items) {
        this.mItems = items;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        CircleImageView avatar;
        TextView nickname;
        TextView time;
        TextView title;
    }
}
