/*
 * Lists collected courses, each row showing a name, a course image and, in editing mode, a check
 * mark. getView reuses recycled rows through a tagged Holder. It shows or hides the check icon
 * from the isEditing flag and picks its image from the item's checked state. The course image is
 * bound through xUtils with the shared V4Tools options. notifyDataSetChanged(List, boolean)
 * replaces the list and the mode together before redrawing.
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
import com.bridalia.app.v4.entity.V4Collection;
import com.bridalia.app.v4.utils.V4Tools;

import java.util.List;

import org.xutils.x;

public class V4CollectionAdapter extends BaseAdapter {
    private final String TAG = "V4EmptyAdapter";
    private List<V4Collection> mItems;
    private Context context;
    /**
     * Decides for every row whether the check icon is shown; it changes only through the
     * constructor and notifyDataSetChanged.
     */
    private boolean isEditing;

    public V4CollectionAdapter(Context context, List<V4Collection> items, boolean isEditing) {
        LogUtil.d(TAG, "new V4EmptyAdapter");
        this.context = context;
        this.mItems = items;
        this.isEditing = isEditing;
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
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_v4_collection, null);
            holder = new Holder();
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.v4_img_check);
            holder.name = (TextView) convertView.findViewById(R.id.v4_tv_name);
            holder.courseImg = (ImageView) convertView.findViewById(R.id.v4_img_course);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        V4Collection item = mItems.get(position);

        // Outside editing mode the icon is GONE, so a stale image left on a recycled row is never
        // seen and need not be reset.
        holder.checkIcon.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        if (isEditing) {
            if (item.isChecked()) {
                holder.checkIcon.setImageResource(R.drawable.v4_check_on);
            } else {
                holder.checkIcon.setImageResource(R.drawable.v4_check_normal);
            }
        }
        holder.name.setText(item.getName() + "");
        // VolleyUtil encodes the image address first; xUtils then loads it into the view using the
        // shared options.
        x.image().bind(holder.courseImg, VolleyUtil.encodeImageUrl(item.getImg_url()), V4Tools.imageOptions);
        return convertView;
    }

    /**
     * Both fields are set before the base notify, so the next redraw sees the new data and the new
     * mode together.
     */
    public void notifyDataSetChanged(List<V4Collection> mItems, boolean isEditing) {
        this.mItems = mItems;
        this.isEditing = isEditing;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        ImageView checkIcon;
        TextView name;
        ImageView courseImg;
    }
}
