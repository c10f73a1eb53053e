/*
 * Lists lessons, each with a chapter label taken from its row position and a watched marker and
 * text colour driven by is_watch. Rows keep a Holder as their tag to avoid repeated lookups, and
 * notifyDataSetChanged(List) swaps the backing list before a redraw.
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

import java.util.List;

@SuppressLint("InflateParams")
public class LPSCourseStudyProgressListAdapter extends BaseAdapter {
	private Context context;
	private List<LessonItem> mItems;

	public LPSCourseStudyProgressListAdapter(Context context,
			List<LessonItem> items) {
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
		// Rows are identified by the lesson's video id.
		return mItems.get(position).getVideo_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (null == convertView) {
			convertView = View.inflate(context,
					R.layout.item_lps_course_progress, null);

			holder = new Holder();
			holder.lessonName = (TextView) convertView
					.findViewById(R.id.lps_lesson_name);
			holder.lessonRank = (TextView) convertView
					.findViewById(R.id.lps_lesson_rank);
			holder.hasWatch = (ImageView) convertView
					.findViewById(R.id.lps_lesson_watched);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		LessonItem item = mItems.get(position);
		holder.lessonName.setText(item.getVideo_name());
		// The label comes from the position and not from the item, so row 2 reads 第3章.
		holder.lessonRank.setText("第" + (position + 1) + "章");

		// Both branches set the marker and the colour because recycled rows keep the previous
		// item's settings. Watched lessons use colour C2 and the others use C1.
		if (item.isIs_watch()) {
			holder.hasWatch.setVisibility(View.VISIBLE);
			holder.lessonName.setTextColor(context.getResources().getColor(
					R.color.C2));
		} else {
			holder.hasWatch.setVisibility(View.GONE);
			holder.lessonName.setTextColor(context.getResources().getColor(
					R.color.C1));
		}

		return convertView;
	}

	public void notifyDataSetChanged(List<LessonItem> list) {
		mItems = list;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		TextView lessonName;
		TextView lessonRank;
		ImageView hasWatch;
	}
}
