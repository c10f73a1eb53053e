/*
 * Feeds a ListView of videos, one row per V4Video, showing the video's name and a check mark that
 * is visible only when the item reports it is playing. Rows are inflated once and then recycled
 * through a Holder kept in the view tag. A caller swaps in a whole new list and redraws with
 * notifyDataSetChanged(List).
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
import com.bridalia.app.v4.entity.V4Video;

import java.util.List;

public class V4PlayerListAdapter extends BaseAdapter {
    private final String TAG = "V4PlayerListAdapter";

    private Context context;
    private List<V4Video> mItems;

    /**
     * The list is kept by reference, not copied, and must not be null because getCount calls size
     * on it.
     */
    public V4PlayerListAdapter(Context context, List<V4Video> items) {
        LogUtil.d(TAG, "new V4PlayerListAdapter");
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
            convertView = View.inflate(context, R.layout.item_v4_player_list, null);
            holder = new Holder();
            holder.title = (TextView) convertView.findViewById(R.id.v4_tv_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.v4_img_check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        V4Video item = mItems.get(position);
        holder.title.setText(String.valueOf(item.getVideo_name()));
        // Both branches are needed because a recycled row may still show the check mark from the
        // video it displayed before.
        if (item.isPlaying()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * The stored reference is replaced first, so when observers reload the rows, getCount and
     * getView read the new list.
     */
    public void notifyDataSetChanged(List<V4Video> items) {
        this.mItems = items;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        TextView title;
        ImageView checkIcon;
    }
}
