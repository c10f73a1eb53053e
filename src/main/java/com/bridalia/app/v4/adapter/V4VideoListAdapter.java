/*
 * Lists downloaded videos by label and marks the one whose label equals mLabel as playing, with
 * green text and a visible check icon, while the others are gray. Rows are recycled through a
 * Holder tag, and notifyDataSetChanged with arguments swaps both the list and the playing label
 * before redrawing.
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
import com.bridalia.app.v4.download.DownloadInfo;

import java.util.List;

public class V4VideoListAdapter extends BaseAdapter {

    private final String TAG = "V4EmptyAdapter";
    private Context mContext;
    private List<DownloadInfo> mItems;
    /**
     * Label of the playing video; equals is called on this field, so it must not be null.
     */
    private String mLabel = "";

    public V4VideoListAdapter(Context context, List<DownloadInfo> mItems, String label) {
        LogUtil.d(TAG, "new V4EmptyAdapter");
        this.mContext = context;
        this.mItems = mItems;
        mLabel = label;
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.v4_item_offline_video, null);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.v4_tv_name);
            holder.playing = (ImageView) convertView.findViewById(R.id.v4_img_check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        DownloadInfo item = mItems.get(position);
        holder.name.setText(String.valueOf(item.getLabel()));
        // Both branches set the color and the icon visibility, so a recycled row never keeps the
        // highlight of a previous item; INVISIBLE keeps the name aligned whether or not the icon
        // shows.
        if (mLabel.equals(item.getLabel())) {
            holder.name.setTextColor(mContext.getResources().getColor(R.color.v4_green));
            holder.playing.setVisibility(View.VISIBLE);
        } else {
            holder.name.setTextColor(mContext.getResources().getColor(R.color.gray_666));
            holder.playing.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void notifyDataSetChanged(List<DownloadInfo> mItems, String label) {
        this.mItems = mItems;
        mLabel = label;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        TextView name;
        ImageView playing;
    }

}
