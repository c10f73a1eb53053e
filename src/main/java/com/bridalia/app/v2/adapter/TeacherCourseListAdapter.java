/*
 * Lists a teacher's courses, one row per FriendCourseItem or subtype, each with a cover image, a
 * name, a student count and a lesson count. getView inflates through the Activity's
 * LayoutInflater, so the context it is given must be an Activity. It binds the cover through
 * Volley's NetworkImageView, using the shared image loader from RequestManager. A course with no
 * lessons shows an updating marker. notifyDataSetChanged(List) swaps in a new list and redraws.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.entity.FriendCourseItem;

import java.util.List;

/**
 * 老师课程列表适配器
 *
 */

@SuppressLint("InflateParams")
public class TeacherCourseListAdapter extends BaseAdapter {

    private final String TAG = "TeacherCourseListAdapter";
    private Context context;
    /**
     * The wildcard type lets callers pass lists of any FriendCourseItem subtype; the adapter only
     * reads from the list.
     */
    private List<? extends FriendCourseItem> mItems;

    public TeacherCourseListAdapter(Context context, RequestQueue mQueue, List<? extends FriendCourseItem> dataList) {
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
        // The row id is the course id, not the position.
        return mItems.get(position).getCourse_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // The cast throws ClassCastException if the adapter was built with a context that is
            // not an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_excellent_course, null);
            holder.netCourseImg = (NetworkImageView) convertView.findViewById(R.id.excellent_course_img);
            holder.courseUpdating = (ImageView) convertView.findViewById(R.id.excellent_course_updating);
            holder.courseName = (TextView) convertView.findViewById(R.id.excellent_course_name);
            holder.courseDesc = (TextView) convertView.findViewById(R.id.excellent_course_student_count);
            holder.lessonCount = (TextView) convertView.findViewById(R.id.excellent_course_lesson_count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        FriendCourseItem item = mItems.get(position);
        holder.courseName.setText(item.getCourse_name());
        holder.courseDesc.setText(item.getStudent_count() + "学员");
        // A lesson count below 1 shows the updating marker, and any course with at least one
        // lesson hides it. Both cases are set explicitly for recycled rows.
        holder.courseUpdating.setVisibility(item.getLesson_count() < 1 ? View.VISIBLE : View.GONE);
        holder.lessonCount.setText(item.getLesson_count() + "章节");
        try {
            // The default and error images are set before the URL, so the placeholder shows while
            // the image loads and stays if the request fails.
            holder.netCourseImg.setDefaultImageResId(R.drawable.dft_course);
            holder.netCourseImg.setErrorImageResId(R.drawable.dft_course);
            holder.netCourseImg.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()), RequestManager.getImageLoader());
        } catch (Exception e) {
            LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
            holder.netCourseImg.setImageResource(R.drawable.dft_course);
            e.printStackTrace();
        }
        return convertView;
    }

    // 刷新适配器
    public void notifyDataSetChanged(List<? extends FriendCourseItem> dataList) {
        this.mItems = dataList;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        NetworkImageView netCourseImg;
        ImageView courseUpdating;
        TextView courseName;
        TextView courseDesc;
        TextView lessonCount;
    }

}
