/*
 * Handles taps on the direct-play list: tapping a lesson that is not playing hides the control bar
 * and switches to that lesson. The row position is stored unchanged as its index, whereas the
 * other lesson list stores position minus one.
 */
package com.bridalia.app.v2.activities;

import android.view.View;
import android.widget.AdapterView;

import com.bridalia.app.v2.entity.LessonItem;

// 当直接播放时的播放列表
class CoursePlayingActivity$23 implements AdapterView.OnItemClickListener {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$23(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LessonItem li = (LessonItem) activity.vlcPlayableAdapter.getItem(position);
		if (!li.isPlaying()) {
			activity.hideControlBar();
			li.setPositio(position);
			activity.changeLesson(li);
		}
	}
}
