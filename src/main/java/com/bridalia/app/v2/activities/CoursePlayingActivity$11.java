package com.bridalia.app.v2.activities;

import android.util.Log;

import com.android.volley.ad;
import com.android.volley.x;

class CoursePlayingActivity$11 implements x {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$11(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onErrorResponse(ad error) {
		// Request errors take the same 406 path as a bad reply, which restores the send button.
		Log.e("CoursePlayingActivity", error.getMessage(), error);
		activity.mHandler.sendEmptyMessage(406);
		
	}
}
