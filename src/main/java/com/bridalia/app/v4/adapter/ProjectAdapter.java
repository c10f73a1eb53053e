/*
 * Shows reply rows with the avatar, name, teacher tag, time and HTML content. Each position gets
 * its own view type, so a row is recycled only for the same reply. The loaded map remembers which
 * TextView first received each reply's content. Content with images goes through LoadHtmlUtil into
 * that first TextView; any other row later built for the same position copies that TextView's text
 * and movement method instead of loading the content again.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridalia.app.R;
import com.bridalia.app.v4.entity.V4ReplyList;
import com.bridalia.app.v4.utils.LoadHtmlUtil;

import java.util.List;

/**
 * 项目实战的回复列表:头像、回复人、老师标记、时间和内容(内容为html,带图片时在子线程加载图片)
 */
public class ProjectAdapter extends BaseAdapter {

    private Context context;
    private List<V4ReplyList> mItems;
    /**
     * Keys are list positions; each value is the TextView that first received that reply's
     * content.
     */
    private SparseArray<TextView> loaded = new SparseArray<>();

    public ProjectAdapter(Context context, List<V4ReplyList> items) {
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

    // 每条回复有自己的行:带图片的内容在子线程加载后写进这一行的TextView,行不复用给别的回复
    @Override
    public int getViewTypeCount() {
        // At least one type is returned, because an adapter must report one or more even when the
        // list is empty. With 5 replies there are 5 types, and type n belongs to position n.
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_one_to_one_detail, null);
            holder = new Holder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.ci_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tag = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.from = (TextView) convertView.findViewById(R.id.tv_from);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        V4ReplyList item = mItems.get(position);
        Glide.with(context).load(item.getAvatar()).placeholder(R.drawable.dft_avatar_profile)
                .error(R.drawable.dft_avatar_profile).into(holder.avatar);
        // A null or empty name or time is shown as an empty string.
        holder.name.setText(TextUtils.isEmpty(item.getName()) ? "" : item.getName());
        // user_type "3"为老师,与一对一辅导详情相同
        holder.tag.setVisibility("3".equals(item.getUser_type()) ? View.VISIBLE : View.GONE);
        holder.time.setText(TextUtils.isEmpty(item.getCreate_time()) ? "" : item.getCreate_time());
        // The source line is never shown for replies.
        holder.from.setVisibility(View.GONE);

        // 每条回复的内容只加载一次,进它第一次建的行;MyListView量高度时另建的行照抄那一行已显示的内容(含图片)
        TextView first = loaded.get(position);
        if (first == null) {
            loaded.put(position, holder.content);
            String content = item.getContent() == null ? "" : item.getContent();
            // Content without an img tag is parsed on the spot; null content is treated as an
            // empty string.
            if (content.contains("<img")) {
                LoadHtmlUtil.load(context, holder.content, content);
            } else {
                holder.content.setText(Html.fromHtml(content));
            }
        } else if (first != holder.content) {
            holder.content.setText(first.getText());
            holder.content.setMovementMethod(first.getMovementMethod());
        }
        return convertView;
    }

    private static class Holder {
        ImageView avatar;
        TextView name;
        TextView tag;
        TextView time;
        TextView content;
        TextView from;
    }
}
