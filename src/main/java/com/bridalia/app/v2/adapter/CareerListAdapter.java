/*
 * Backs a list of career courses, each row showing a name, a course count, a student count and a
 * remote image loaded through Volley's NetworkImageView. getView inflates a row only when no
 * recycled view is given and caches the row's child views in a Holder tag. It then rebinds every
 * field from the item at that position. Rows are identified by career id. The overloaded
 * notifyDataSetChanged replaces the list reference before redrawing.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("InflateParams")
public class CareerListAdapter extends BaseAdapter {

    private final String TAG = "CareerListAdapter";
    private Context context;
    private List<CareerCourseItem> mItems;

    public CareerListAdapter(Context context, List<CareerCourseItem> items) {
        LogUtil.d(TAG, "new CareerListAdapter");
        this.context = context;
        mItems = items;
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
            convertView = View.inflate(context, R.layout.item_career_course, null);
            holder = new Holder();

            holder.netVocationImg = (NetworkImageView) convertView.findViewById(R.id.career_course_img);
            holder.careerName = (TextView) convertView.findViewById(R.id.career_course_name);
            holder.classCount = (TextView) convertView.findViewById(R.id.career_course_class_count);
            holder.studentCount = (TextView) convertView.findViewById(R.id.career_course_student_count);

            // The Holder tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        CareerCourseItem item = mItems.get(position);

        // Name and both counts are set on every bind, so a recycled row never keeps the previous
        // item's values.
        holder.careerName.setText(item.getName());
        holder.classCount.setText(item.getCourse_count() + "课程");
        holder.studentCount.setText(item.getStudent_count() + "");

        // A URL is loaded only if it is non-empty and does not end in a slash; a trailing slash is
        // treated as naming no image file.
        if (!TextUtils.isEmpty(item.getImg_url()) && !item.getImg_url().endsWith("/")) {
            //当字符串的结尾非/时才加载
            try {

                // Placeholder and error images are set before the URL, so the course drawable
                // shows while loading and on failure. An exception during encoding or setup is
                // logged and falls back to the same drawable.
                holder.netVocationImg.setDefaultImageResId(R.drawable.dft_course);
                holder.netVocationImg.setErrorImageResId(R.drawable.dft_course);
                holder.netVocationImg.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()), RequestManager.getImageLoader());

            } catch (Exception e) {
                LogUtil.e("Volley","利用NetworkImageView加载图片失败");
                holder.netVocationImg.setImageResource(R.drawable.dft_course);
                e.printStackTrace();
            }
        } else {
            //单独考虑图片地址为空或字符串的结尾为/的情况
            holder.netVocationImg.setImageUrl(null, RequestManager.getImageLoader());
            holder.netVocationImg.setImageResource(R.drawable.dft_course);
        }

        return convertView;
    }

    public void notifyDataSetChanged(List<CareerCourseItem> items) {
        // Replaces the list reference without copying it and redraws; getCount calls size() on it
        // directly.
        mItems = items;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        NetworkImageView netVocationImg;
        TextView careerName;
        TextView classCount;
        TextView studentCount;
    }
}
