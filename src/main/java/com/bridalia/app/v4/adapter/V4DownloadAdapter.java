/*
 * Lists videos for a download picker, one row per V4Video, showing its name, a downloaded marker
 * and a check icon. getView reuses rows through a tagged Holder. It sets the background, the
 * visibility of both icons and the check image from the item's isDown and isChecked flags. The
 * list is replaced through notifyDataSetChanged(List).
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.entity.V4Video;

import java.util.List;

public class V4DownloadAdapter extends BaseAdapter {
    private final String TAG = "V4DownloadAdapter";
    private List<V4Video> mItems;
    private Context context;

    public V4DownloadAdapter(Context context, List<V4Video> items) {
        LogUtil.d(TAG, "new V4DownloadAdapter");
        this.context = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null; no empty default is substituted.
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
            convertView = View.inflate(context, R.layout.item_v4_download, null);
            holder = new Holder();
            holder.title = (TextView) convertView.findViewById(R.id.v4_tv_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.v4_img_check);
            holder.downFlag = (ImageView) convertView.findViewById(R.id.v4_img_is_down);
            holder.contentLayout = (ViewGroup) convertView.findViewById(R.id.v4_layout_content);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        V4Video item = mItems.get(position);
        holder.title.setText(item.getVideo_name() + "");
        // A downloaded video gets a plain white background, shows the downloaded marker and hides
        // the check icon. Any other video gets the selector background and a visible check icon.
        // Both branches set all three views, so a recycled row carries nothing over.
        if (item.isDown()) {
            holder.contentLayout.setBackgroundColor(Color.WHITE);
            holder.downFlag.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the icon's space, so the name does not shift
            // between states.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.contentLayout.setBackgroundResource(R.drawable.bg_trans_10p_selector);
            holder.downFlag.setVisibility(View.INVISIBLE);
            holder.checkIcon.setVisibility(View.VISIBLE);
        }
        // The check image follows isChecked in both states; in the downloaded state it is set but
        // not visible.
        if (item.isChecked()) {
            holder.checkIcon.setImageResource(R.drawable.v4_check_on);
        } else {
            holder.checkIcon.setImageResource(R.drawable.v4_check_normal);
        }
        return convertView;
    }

    public void notifyDataSetChanged(List<V4Video> mItems) {
        this.mItems = mItems;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        TextView title;
        ImageView downFlag;
        ImageView checkIcon;
        ViewGroup contentLayout;
    }
}
