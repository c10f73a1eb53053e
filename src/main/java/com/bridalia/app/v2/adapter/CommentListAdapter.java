/*
 * Binds CommentItem objects to recycled comment rows. Each row shows the avatar, name, time with
 * device and emoji-converted text, followed by one generated TextView per reply. The list is held
 * by reference, so callers change it and then call notifyDataSetChanged(list) to redraw. Click
 * behaviour comes from each item's own reply listener; the adapter only decides which view gets
 * which listener.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.CommentItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.utils.EmojiUtils;

import java.util.List;

/**
 * 课时评论列表适配器：每行是一条评论，其下依次列出对它的回复；
 * 没有任何数据的空评论作为“暂无评论”的占位行
 */
@SuppressLint("InflateParams")
public class CommentListAdapter extends BaseAdapter {

    private final String TAG = "CommentListAdapter";
    private Context context;
    private List<CommentItem> mItems;

    public CommentListAdapter(Context context, List<CommentItem> dataList) {
        LogUtil.d(TAG, "new " + TAG);
        this.context = context;
        this.mItems = dataList;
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
        // Uses the comment id, so the placeholder row reports 0.
        return mItems.get(position).getComment_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates each row once and caches its child lookups in a Holder stored as the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_course_comment, null);
            holder = new Holder();
            holder.avatar = (NetworkImageView) convertView.findViewById(R.id.comment_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.comment_user_name);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.content = (TextView) convertView.findViewById(R.id.comment_content);
            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.comment_child_layout);
            holder.contentLayout = convertView.findViewById(R.id.comment_content_layout);
            holder.empty = (TextView) convertView.findViewById(R.id.comment_empty);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CommentItem item = mItems.get(position);
        // Cleared on every bind because a recycled row still holds the reply views of the comment
        // it showed before.
        holder.childLayout.removeAllViews();
        // 占位行：没有评论时只显示“暂无评论”
        if (item.getComment_id() == 0 && item.getUser_name() == null) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.empty.setVisibility(View.VISIBLE);
            holder.empty.setText("暂无评论");
            // Removes any listener a recycled row still carries from a real comment.
            convertView.setOnClickListener(null);
            return convertView;
        }
        // Both visibilities are reset because the recycled view may come from the placeholder
        // state.
        holder.empty.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.userName.setText(item.getUser_name());
        // Example: create_time "10:30" with from_device "Android" shows "10:30  来自Android"; a null
        // time and an empty device show nothing.
        String time = item.getCreate_time() == null ? "" : item.getCreate_time();
        if (!TextUtils.isEmpty(item.getFrom_device())) {
            time = time + "  来自" + item.getFrom_device();
        }
        holder.time.setText(time);
        holder.content.setText(EmojiUtils.replaceEmoji(context, item.getDesc()));
        // 点击评论即回复这条评论
        convertView.setOnClickListener(item.getOnReplyClick());
        try {
            // The default and error images are set before the URL, so an empty or failing URL
            // still shows the default avatar.
            holder.avatar.setDefaultImageResId(R.drawable.dft_avatar);
            holder.avatar.setErrorImageResId(R.drawable.dft_avatar);
            holder.avatar.setImageUrl(VolleyUtil.encodeImageUrl(item.getAvatar()), RequestManager.getImageLoader());
        } catch (Exception e) {
            LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
            // Any exception from URL encoding or loading falls back to the local default picture.
            holder.avatar.setImageResource(R.drawable.dft_avatar);
        }
        // 回复：“用户名：内容”，点击回复该用户
        for (CommentItem child : item.getChild_list()) {
            // Reply views are created fresh on every bind, not recycled.
            TextView childView = new TextView(context);
            // Each line reads as the name, a full-width colon, then the converted reply text.
            childView.setText(child.getUser_name() + "：" + EmojiUtils.replaceEmoji(context, child.getDesc()));
            childView.setOnClickListener(child.getOnReplyClick());
            holder.childLayout.addView(childView);
        }
        // Hides the reply area when there are no replies, so no blank gap is left.
        holder.childLayout.setVisibility(item.getChild_list().isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    // 刷新适配器
    public void notifyDataSetChanged(List<CommentItem> dataList) {
        // Swaps in the caller's list by reference, then redraws.
        this.mItems = dataList;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        NetworkImageView avatar;
        TextView userName;
        TextView time;
        TextView content;
        LinearLayout childLayout;
        View contentLayout;
        TextView empty;
    }
}
