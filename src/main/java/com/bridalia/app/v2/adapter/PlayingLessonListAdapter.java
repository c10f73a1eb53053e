/*
 * Renders the lessons of the course being played as a list, one row per LessonItem, and highlights
 * the row whose item reports that it is playing. The constructor resolves two colors once. getView
 * reuses recycled rows through a Holder stored in the view tag, and it restyles every field on
 * each bind because a recycled row still carries the previous item's state. Calling
 * notifyDataSetChanged(List) swaps the backing list and triggers a redraw.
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
 * 课程章节视图，课程当前正在进行的课程Item列表的适配器
 *
 */

@SuppressLint("InflateParams")
public class PlayingLessonListAdapter extends BaseAdapter {

    private final String TAG = "PlayingLessonListAdapter";
    private Context context;
    /**
     * Resolved once in the constructor, so getView only assigns ints: normal goes to idle rows and
     * highlight goes to the playing row.
     */
    private int normalColor, highlightColor;
    private List<LessonItem> mItems;

    public PlayingLessonListAdapter(Context context, List<LessonItem> dataList) {
        LogUtil.d(TAG, "new " + TAG);
        this.context = context;
        this.mItems = dataList;
        normalColor = context.getResources().getColor(R.color.C6);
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
        // The row id is the lesson's video id, not its position in the list.
        return mItems.get(position).getVideo_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_course_lesson_playing, null);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.course_lesson_name);
            holder.isPlaying = (ImageView) convertView.findViewById(R.id.course_is_playing_full);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        LessonItem item = mItems.get(position);
        holder.name.setText(item.getVideo_name());
        // Both branches set the color and the icon visibility because rows are recycled. Setting
        // only the playing case would leave a highlighted name and a visible icon on a row reused
        // for an idle lesson.
        if (item.isPlaying()) {
            holder.name.setTextColor(highlightColor);
            holder.isPlaying.setVisibility(View.VISIBLE);
        } else {
            holder.name.setTextColor(normalColor);
            holder.isPlaying.setVisibility(View.GONE);
        }
        return convertView;
    }

    // 刷新适配器
    public void notifyDataSetChanged(List<LessonItem> dataList) {
        // Stores the passed reference itself, so later edits to that list appear on the next
        // redraw.
        this.mItems = dataList;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        TextView name;
        ImageView isPlaying;
    }

}
