/*
 * Handles taps on the lesson list by switching to the tapped lesson through changeLesson.
 */
package com.bridalia.app.v2.activities;

import android.view.View;
import android.widget.AdapterView;

import com.bridalia.app.v2.e.j;
import com.bridalia.app.v2.entity.LessonItem;

class CoursePlayingActivity$20 implements AdapterView.OnItemClickListener {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$20(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is ignored. For other rows the stored index is position - 1, so the row at
		// position 3 becomes index 2.
		if (position != 0) {
			j.d("CoursePlayingActivity", "OnItemClick called");
			final LessonItem li = (LessonItem) activity.mAdapter.getItem(position);
			// Tapping the lesson that is already playing does nothing.
			if (!li.isPlaying()) {
				li.setPositio(position - 1);// 设置视频的序号，从0开始
				activity.changeLesson(li);

			}
		}
	}
}
