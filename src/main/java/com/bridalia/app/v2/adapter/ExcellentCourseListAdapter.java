/*
 * Backs a course list made of an ad header, an order header and then one row per course with a
 * remote cover image loaded through Volley. Positions 0 and 1 return the stored adView and
 * mOrderView. Any position p from 2 on binds item p - 2 into a recycled row whose child views are
 * cached in a Holder. An item whose course id is -1 is drawn as an error row instead of a course.
 * The three-argument notifyDataSetChanged replaces the items and both header views together before
 * redrawing.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.List;

@SuppressLint("InflateParams")
public class ExcellentCourseListAdapter extends BaseAdapter {

    private static final String TAG = "ExcellentCourseAdapter";
    private final int TYPE_COUNT = 3;
    /**
     * These match the three types reported by getViewTypeCount, so the list recycles course rows
     * only into course rows.
     */
    private final int FIRST_TYPE = 0, SECOND_TYPE = 1,OTHERS_TYPE = 2;
    private Context mContext;
    private List<ExcellentCourseItem> mItems;

    /**
     * Returned unchanged for positions 0 and 1, and replaceable through notifyDataSetChanged.
     */
    private View adView;
    private View mOrderView;

    private int currentType;

    public ExcellentCourseListAdapter(Context context, List<ExcellentCourseItem> items, View adView, View orderView) {
        LogUtil.d(TAG, "new ExcellentCourseAdapter");
        mContext = context;
        mItems = items;
        this.adView = adView;
        mOrderView = orderView;
    }

    @Override
    public int getCount() {
        // With no items nothing is shown, headers included; otherwise the count is items plus two,
        // so 3 courses give 5.
        if (mItems == null || mItems.size() == 0) {
            return 0;
        }

        return mItems.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        if (position <= 1) return null;
        return mItems.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        // Both header positions report id 0; course rows report their course id.
        if (position <= 1) return 0;
        return mItems.get(position - 2).getCourse_id();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0) {
            type = FIRST_TYPE;
        }else if (position == 1) {
            type = SECOND_TYPE;
        }else {
            type = OTHERS_TYPE;
        }
        return type;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cView;
        currentType = getItemViewType(position);

        if (currentType == FIRST_TYPE) { //adView
            // Headers are never inflated or recycled here; the supplied view is returned as it is.
            cView = adView;
        }else if (currentType == SECOND_TYPE) {
            cView = mOrderView;
        } else {
            cView = convertView;
            Holder holder;

            if (cView == null) {
                holder = new Holder();
                // The inflater is taken from the Activity, so mContext must be an Activity or this
                // cast throws ClassCastException.
                cView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_excellent_course, null);

                holder.netCourseImg = (NetworkImageView) cView.findViewById(R.id.excellent_course_img);
                holder.courseName = (TextView) cView.findViewById(R.id.excellent_course_name);
                holder.studentCount = (TextView) cView.findViewById(R.id.excellent_course_student_count);
                holder.teacher = (TextView) cView.findViewById(R.id.excellent_course_teacher);
                holder.lessonCount = (TextView) cView.findViewById(R.id.excellent_course_lesson_count);
                holder.bottomLine = cView.findViewById(R.id.excellent_course_bottom_line);


                cView.setTag(holder);
            } else {
                holder = (Holder) cView.getTag();
            }

            ExcellentCourseItem item = mItems.get(position - 2);
            // A course id of -1 turns the row into an error row: the item's name, a hint pointing
            // to the Wi-Fi switch in settings, an error drawable, and a hidden bottom line.
            if (item.getCourse_id() == -1) {
                holder.courseName.setText(item.getCourse_name());
                holder.lessonCount.setText("设置 > WLAN > 开启WIFI");
                holder.netCourseImg.setImageResource(R.drawable.dft_course_net_error);
                holder.bottomLine.setVisibility(View.INVISIBLE);
            }else {
                holder.courseName.setText(item.getCourse_name());
                holder.lessonCount.setText(item.getLesson_count() + "章节");
                holder.studentCount.setText(item.getStudent_count() + "");
                // The bottom line is made visible again, because a recycled row may come from the
                // error branch.
                holder.bottomLine.setVisibility(View.VISIBLE);

                // The teacher label is shown again on every bind of a normal row.
                holder.teacher.setText("讲师：" + item.getTeacher());
                holder.teacher.setVisibility(View.VISIBLE);

                String url = item.getImg_url();
                // Loading is tried only for a non-empty URL. The placeholders are set before the
                // URL so they show while loading and on failure, and any exception falls back to
                // the default course drawable.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        holder.netCourseImg.setDefaultImageResId(R.drawable.dft_course);
                        holder.netCourseImg.setErrorImageResId(R.drawable.dft_course);

                        holder.netCourseImg.setImageUrl(VolleyUtil.encodeImageUrl(url), RequestManager.getImageLoader());

                    } catch (Exception e) {
                        LogUtil.e("Volley/Debug", "利用NetworkImageView加载图片失败");
                        holder.netCourseImg.setImageResource(R.drawable.dft_course);
                        e.printStackTrace();
                    }
                }
            }
        }

        return cView;
    }

    public void notifyDataSetChanged(List<ExcellentCourseItem> items,View adView,View orderView) {
        // Items and both header views are replaced together, so a caller that refreshes the data
        // must pass the headers again.
        mItems = items;
        this.adView = adView;
        this.mOrderView = orderView;

        super.notifyDataSetChanged();
    }

    private static class Holder {
        NetworkImageView netCourseImg;
        TextView courseName;
        TextView lessonCount;
        TextView teacher;
        TextView studentCount;
        View bottomLine;
    }
}
