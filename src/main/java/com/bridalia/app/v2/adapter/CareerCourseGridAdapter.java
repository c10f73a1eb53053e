/*
 * Backs a grid of career course tiles, each showing a name and a remote image loaded with Volley's
 * NetworkImageView and the shared RequestManager image loader. getView inflates a tile only when
 * no recycled view is given, sizes its image area so four tiles fit per row, and caches the child
 * views in a Holder tag. It then binds the item at the position. The overloaded
 * notifyDataSetChanged swaps the list reference.
 */
package com.bridalia.app.v2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.List;

public class CareerCourseGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<CareerCourseItem> mItems;
    /**
     * Width in pixels given by the caller, used only to size newly inflated tiles; it never
     * changes after construction.
     */
    private int screenWidth;

    public CareerCourseGridAdapter(int screenWidth, List<CareerCourseItem> items, Context context) {
        mContext = context;
        mItems = items;
        this.screenWidth = screenWidth;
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
        // Row ids are each item's career id, widened to long.
        return mItems.get(position).getCareer_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_vocation_course, null);
            holder = new Holder();

            holder.netVocationImg = (NetworkImageView) convertView.findViewById(R.id.career_course_img);
            holder.vocationName = (TextView) convertView.findViewById(R.id.career_course_name);
            holder.avatarLayout = (ViewGroup) convertView.findViewById(R.id.vocation_course_avatar_layout);

            ViewGroup.LayoutParams lp = holder.avatarLayout.getLayoutParams();
            float dimen = mContext.getResources().getDimension(R.dimen.gap_size_min);
            // Four tiles per row: the width minus one gap, split four ways, minus one gap per
            // tile. With screenWidth 1080 and a 10 px gap, (1080 - 10) / 4 - 10 = 257.5, which
            // truncates to 257.
            int realSize = (int) ((screenWidth - dimen)/4.0f - dimen);
            lp.height = realSize;
            lp.width = realSize;
            // Sizing happens only on inflation; recycled tiles keep their size, which holds
            // because screenWidth is fixed.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        CareerCourseItem item = mItems.get(position);

        holder.vocationName.setText(item.getName());
        // An empty URL, or one ending in a slash, is treated as having no image file.
        if (!TextUtils.isEmpty(item.getImg_url()) && !item.getImg_url().endsWith("/")) {
            //当字符串的结尾非/时才加载
            try {
                holder.netVocationImg.setDefaultImageResId(R.drawable.dft_career);
                holder.netVocationImg.setErrorImageResId(R.drawable.dft_career);
                // The default and error images are set before the URL, so the placeholder shows
                // while loading and on failure. An exception during encoding or setup falls back
                // to the same drawable.
                holder.netVocationImg.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()), RequestManager.getImageLoader());
            } catch (Exception e) {
                LogUtil.e("Volley","利用NetworkImageView加载图片失败");
                holder.netVocationImg.setImageResource(R.drawable.dft_career);
                e.printStackTrace();
            }
        } else {
            //单独考虑图片地址为空或字符串的结尾为/的情况
            holder.netVocationImg.setImageUrl(null, RequestManager.getImageLoader());
            holder.netVocationImg.setImageResource(R.drawable.dft_career);
        }

        return convertView;
    }

    public void notifyDataSetChanged(List<CareerCourseItem> items) {
        // Replaces the list reference without copying it, then redraws.
        mItems = items;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        NetworkImageView netVocationImg;
        TextView vocationName;
        ViewGroup avatarLayout;
    }
}
