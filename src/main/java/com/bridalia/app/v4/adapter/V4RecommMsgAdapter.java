/*
 * Binds recommendation message items (nickname, time, content and avatar) to recycled list rows
 * through a Holder kept in the view tag. The list can be swapped wholesale with
 * notifyDataSetChanged(List), which replaces the reference and then runs the standard refresh. The
 * no-argument refresh still works when the caller edits the list it passed in. A missing nickname
 * falls back to a fixed label, and an unusable avatar falls back to the launcher icon.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridalia.app.R;
import com.bridalia.app.v4.entity.V4MessageItem;

import java.util.List;

/**
 * 精彩推荐消息列表:推荐人、时间、内容和头像
 */
public class V4RecommMsgAdapter extends BaseAdapter {

    private Context context;
    private List<V4MessageItem> mItems;

    public V4RecommMsgAdapter(Context context, List<V4MessageItem> items) {
        this.context = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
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
        // Views are inflated and found only for a new row; recycled rows reuse the Holder saved
        // with setTag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_v4_msg_remind, null);
            holder = new Holder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.v4_img_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.v4_tv_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.v4_tv_time);
            holder.title = (TextView) convertView.findViewById(R.id.v4_tv_title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        V4MessageItem item = mItems.get(position);
        // 没有推荐人昵称时显示"精彩推荐"
        holder.nickname.setText(TextUtils.isEmpty(item.getNick_name()) ? "精彩推荐" : item.getNick_name());
        // Empty fields are set to "" explicitly so a recycled row never keeps the previous item's
        // time or content.
        holder.time.setText(TextUtils.isEmpty(item.getDate()) ? "" : item.getDate());
        holder.title.setText(TextUtils.isEmpty(item.getContent()) ? "" : item.getContent());
        // An empty avatar, or one ending in "/", is treated as having no image and gets the
        // launcher icon without any Glide request.
        if (TextUtils.isEmpty(item.getAvatar()) || item.getAvatar().endsWith("/")) {
            holder.avatar.setImageResource(R.drawable.ic_launcher);
        } else {
            Glide.with(context).load(item.getAvatar()).placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher).into(holder.avatar);
        }
        return convertView;
    }

    /**
     * 换成新的列表并刷新,列表不能为null
     */
    public void notifyDataSetChanged(List<V4MessageItem> items) {
        this.mItems = items;
        // super must be called explicitly because this overload only shares the name; the base
        // refresh makes the list call getCount and getView again against the new list.
        super.notifyDataSetChanged();
    }

    private static class Holder {
        ImageView avatar;
        TextView nickname;
        TextView time;
        TextView title;
    }
}
