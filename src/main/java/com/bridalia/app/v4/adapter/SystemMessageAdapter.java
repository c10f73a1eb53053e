/*
 * Binds system message items to recycled list rows showing sender, time, content, an optional
 * source line and an avatar. The adapter keeps the caller's list reference, so the caller changes
 * that list and then calls notifyDataSetChanged. getCount treats a null list as empty, but getItem
 * and getView index the list directly. Each row keeps its views in a Holder stored as the view
 * tag, so every field is rewritten on each bind and a reused row never shows the previous item's
 * data.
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
 * 系统消息列表:发送人、时间、内容、来源和头像。持有调用方的列表,调用方改完列表后notifyDataSetChanged即可
 */
public class SystemMessageAdapter extends BaseAdapter {

    private Context context;
    private List<V4MessageItem> mItems;

    public SystemMessageAdapter(Context context, List<V4MessageItem> items) {
        this.context = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView draws nothing and never calls getView.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a brand-new row is inflated and looked up; a recycled row brings its Holder back
        // through getTag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_v4_msg_comment, null);
            holder = new Holder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.v4_img_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.v4_tv_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.v4_tv_time);
            holder.title = (TextView) convertView.findViewById(R.id.v4_tv_title);
            holder.desc = (TextView) convertView.findViewById(R.id.v4_tv_desc);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        V4MessageItem item = mItems.get(position);
        // 没有昵称的系统消息显示为"系统消息"
        holder.nickname.setText(TextUtils.isEmpty(item.getNick_name()) ? "系统消息" : item.getNick_name());
        // An empty date or content is set to "" explicitly so a recycled row does not keep the old
        // item's text.
        holder.time.setText(TextUtils.isEmpty(item.getDate()) ? "" : item.getDate());
        holder.title.setText(TextUtils.isEmpty(item.getContent()) ? "" : item.getContent());
        // An empty source hides the desc line entirely; the other branch must set VISIBLE again
        // because a recycled row may have been hidden earlier.
        if (TextUtils.isEmpty(item.getSource())) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(item.getSource());
        }
        // 头像为空或以"/"结尾时没有图片文件,显示默认头像
        if (TextUtils.isEmpty(item.getAvatar()) || item.getAvatar().endsWith("/")) {
            // The default avatar is set directly without Glide, so no network request is made for
            // an unusable address.
            holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
        } else {
            Glide.with(context).load(item.getAvatar()).placeholder(R.drawable.dft_avatar_profile)
                    .error(R.drawable.dft_avatar_profile).into(holder.avatar);
        }
        return convertView;
    }

    private static class Holder {
        ImageView avatar;
        TextView nickname;
        TextView time;
        TextView title;
        TextView desc;
    }
}
