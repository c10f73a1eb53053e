/*
 * Backs a lesson list that starts with two header rows, a teacher info view and a lesson list
 * heading, followed by one row per lesson. Positions 0 and 1 are the headers, and every later
 * position p maps to item p - 2; getCount, getItem, getItemId and getView all rely on this offset.
 * Header views come from the four-argument constructor, or are inflated from layouts when absent.
 * Lesson rows are recycled through a Holder, which highlights the playing lesson and flags watched
 * ones.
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

@SuppressLint("InflateParams")
public class CourseLessonListAdapter extends BaseAdapter {

    private final String TAG = "CourseLessonListAdapter";
    /**
     * Three view types, one for each header and one for lesson rows, matching getItemViewType.
     */
    private final int TYPE_COUNT = 3;
    private final int FIRST_TYPE = 0,SECOND_TYPE = 1,OTHER_TYPE = 2;
    private Context context;
    private List<LessonItem> mItems;

    private View teacherView;
    private View lessonView;

    /**
     * Written at the start of each getView call and read only within that call.
     */
    private int currentType;
    private int normalColor,highlightColor;

    public CourseLessonListAdapter(Context context, List<LessonItem> items) {
        LogUtil.d(TAG, "new CourseLessonListAdapter");
        this.context = context;
        mItems = items;
        // Colours are resolved once per adapter, for plain lesson names and for the playing
        // lesson.
        normalColor = context.getResources().getColor(R.color.C3);
        highlightColor = context.getResources().getColor(R.color.v2_maizi_blue);
    }


    /**
     * Header views passed here are reused as they are for positions 0 and 1.
     */
    public CourseLessonListAdapter(Context context, List<LessonItem> items, View teacherView, View lessonView) {
        LogUtil.d(TAG, "new CourseLessonListAdapter");
        this.context = context;
        mItems = items;
        this.teacherView = teacherView;
        this.lessonView = lessonView;

        normalColor = context.getResources().getColor(R.color.C3);
        highlightColor = context.getResources().getColor(R.color.v2_maizi_blue);
    }

    @Override
    public int getCount() {
        // A null or empty list shows nothing, not even the headers; otherwise two header rows are
        // added, so 5 lessons give a count of 7.
        if (mItems == null || mItems.size() == 0)  return 0;
        return mItems.size()+2;
    }

    @Override
    public Object getItem(int position) {
        // Headers have no backing item, so they return null.
        if (position <= 1) return null;
        return mItems.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        // Headers return their own position as id; lesson rows return their video id.
        if (position <= 1) return position;
        return mItems.get(position - 2).getVideo_id();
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
            type = OTHER_TYPE;
        }
        return type;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mLessonView;
        currentType = getItemViewType(position);

        // Header rows use the supplied views, or are inflated anew on every call when none were
        // supplied, and convertView is ignored for them.
        if (currentType == FIRST_TYPE) {
            mLessonView = teacherView != null ? teacherView : View.inflate(context,R.layout.item_player_teacher_info,null);
        }else if (currentType == SECOND_TYPE) {
            mLessonView = lessonView != null ? lessonView : View.inflate(context, R.layout.item_player_lesson_list, null);
        }else {
            Holder holder;
            // Only lesson rows reuse convertView; separate view types keep the ListView from
            // passing a header view here.
            mLessonView = convertView;
            if (mLessonView == null) {
                mLessonView = View.inflate(context, R.layout.item_course_lesson, null);
                holder = new Holder();
                holder.name = (TextView) mLessonView.findViewById(R.id.course_lesson_name);
                holder.watchFlag = (ImageView) mLessonView.findViewById(R.id.course_lesson_is_watch);
                holder.playingDot = (ImageView) mLessonView.findViewById(R.id.course_lesson_dot);
                mLessonView.setTag(holder);
            } else {
                holder = (Holder) mLessonView.getTag();
            }

            // Position 2 is the first lesson, so position 5 shows mItems.get(3).
            LessonItem item = mItems.get(position - 2);
            holder.name.setText(item.getVideo_name());
            // Both branches set the colour and the dot, so a recycled row never keeps another
            // lesson's highlight.
            if (item.isPlaying()) {
                holder.name.setTextColor(highlightColor);
                holder.playingDot.setVisibility(View.VISIBLE);
            }else {
                holder.name.setTextColor(normalColor);
                holder.playingDot.setVisibility(View.INVISIBLE);
            }

            // The watched flag uses GONE and drops out of the layout, while the dot uses INVISIBLE
            // and keeps its space.
            if (item.isIs_watch())
                holder.watchFlag.setVisibility(View.VISIBLE);
            else
                holder.watchFlag.setVisibility(View.GONE);
        }
        return mLessonView;
    }

    public void notifyDataSetChanged(List<LessonItem> items) {
        // Replaces the list reference and redraws; the header views stay unchanged.
        mItems = items;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        TextView name;
        ImageView watchFlag;
        ImageView playingDot;
    }

}
