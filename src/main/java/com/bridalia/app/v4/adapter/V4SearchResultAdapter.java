/*
 * Renders a grouped list of course search results, with each row showing a course name, a learner
 * count and a cover image. Rows flagged as first in their group also show the group title above a
 * spacer, and rows flagged as the end of a group drop their divider line. Rows are recycled
 * through a Holder kept in the view tag, and images are bound through xUtils.
 * notifyDataSetChanged(List) swaps the whole list.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v4.entity.V4SearchResultItem;
import com.bridalia.app.v4.utils.V4Tools;

import java.util.List;

import org.xutils.x;

public class V4SearchResultAdapter extends BaseAdapter {
    private final String TAG = "V4SearchResultAdapter";

    private Context context;
    private List<V4SearchResultItem> mItems;

    /**
     * The list is kept by reference and must not be null, since getCount reads its size.
     */
    public V4SearchResultAdapter(Context context, List<V4SearchResultItem> items) {
        LogUtil.d(TAG, "new V4SearchResultAdapter");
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
            convertView = View.inflate(context, R.layout.item_v4_course_search, null);
            holder = new Holder();
            holder.title = (TextView) convertView.findViewById(R.id.v4_tv_title);
            holder.name = (TextView) convertView.findViewById(R.id.v4_tv_name);
            holder.count = (TextView) convertView.findViewById(R.id.v4_tv_count);
            holder.img = (ImageView) convertView.findViewById(R.id.v4_img_course);
            holder.blank = convertView.findViewById(R.id.blank);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        V4SearchResultItem item = mItems.get(position);
        // Title and spacer are switched on every bind because a recycled row that once held a
        // group's first item may now hold a middle one. GONE also removes the space they took.
        if (item.isFirst()) {
            holder.title.setText(String.valueOf(item.getTitle()));
            holder.title.setVisibility(View.VISIBLE);
            holder.blank.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
            holder.blank.setVisibility(View.GONE);
        }
        // The divider is hidden only under a group's last row, so the next group's header follows
        // without a line.
        if (item.isEnd()) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.name.setText(String.valueOf(item.getName()));
        // For a student count of 12 the text reads "12人已学习". The number is appended as is, with no
        // formatting.
        holder.count.setText(item.getStudentCount() + "人已学习");

        // The address passes through VolleyUtil.encodeImageUrl, and xUtils then binds it to the
        // recycled ImageView with the shared V4Tools.imageOptions.
        x.image().bind(holder.img, VolleyUtil.encodeImageUrl(item.getImgUrl()), V4Tools.imageOptions);
        return convertView;
    }

    public void notifyDataSetChanged(List<V4SearchResultItem> items) {
        this.mItems = items;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        TextView title;
        TextView name;
        TextView count;
        ImageView img;
        View line;
        View blank;
    }

}
