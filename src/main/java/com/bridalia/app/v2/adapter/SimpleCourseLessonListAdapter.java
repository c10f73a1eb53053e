/*
 * Shows a course's lessons in a compact list, one row per LessonItem. It marks the lesson being
 * played with a highlight color and a dot, and it marks lessons already watched with a flag.
 * Colors are resolved once in the constructor. getView recycles rows through a Holder stored in
 * the view tag and resets every styled field on each bind. notifyDataSetChanged(List) swaps in a
 * new list and redraws.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v2.utils.LogUtil;

import java.util.List;

/**
 * 简版课程章节视图列表
 *
 */

@SuppressLint("InflateParams")
public class SimpleCourseLessonListAdapter extends BaseAdapter {

    private final String TAG = "CourseLessonListAdapter";
    private Context context;
    private int normalColor, highlightColor;
    private List<LessonItem> mItems;

    public SimpleCourseLessonListAdapter(Context context, List<LessonItem> dataList) {
        LogUtil.d(TAG, "new " + TAG);
        this.context = context;
        this.mItems = dataList;
        // The normal and highlight colors are looked up once here rather than once per row.
        normalColor = context.getResources().getColor(R.color.C3);
        highlightColor = context.getResources().getColor(R.color.v2_maizi_blue);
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
        return mItems.get(position).getVideo_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_course_lesson, null);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.course_lesson_name);
            holder.watchFlag = (ImageView) convertView.findViewById(R.id.course_lesson_is_watch);
            holder.playingDot = (ImageView) convertView.findViewById(R.id.course_lesson_dot);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        LessonItem item = mItems.get(position);
        holder.name.setText(item.getVideo_name());
        // The dot is set to INVISIBLE rather than GONE when idle, so it keeps its space in the
        // layout whether it is shown or not.
        if (item.isPlaying()) {
            holder.name.setTextColor(highlightColor);
            holder.playingDot.setVisibility(View.VISIBLE);
        } else {
            holder.name.setTextColor(normalColor);
            holder.playingDot.setVisibility(View.INVISIBLE);
        }
        // The watched flag is independent of the playing state, so one row can show both the dot
        // and the flag. It is reset on every bind for recycled rows.
        if (item.isIs_watch()) {
            holder.watchFlag.setVisibility(View.VISIBLE);
        } else {
            holder.watchFlag.setVisibility(View.GONE);
        }
        return convertView;
    }

    // 刷新适配器
    public void notifyDataSetChanged(List<LessonItem> dataList) {
        this.mItems = dataList;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        TextView name;
        ImageView watchFlag;
        ImageView playingDot;
    }

}
