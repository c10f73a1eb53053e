/*
 * Receives a progress refresh. On success only the integer progress is stored under newProgress in
 * the message data and sent as what 401. That case animates the bar from its current value to the
 * new progress. A false flag or an exception sends an empty what 6 instead.
 */
package com.bridalia.app.v2.activities;

import android.os.Message;

import com.android.volley.Response;
import com.bridalia.app.v2.e.j;
import com.bridalia.app.v2.entity.ResponseCourseProgressEntity;

class CoursePlayingActivity$18 implements Response.Listener<String> {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$18(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResponse(String response) {
		try {
			ResponseCourseProgressEntity entity = activity.gson.a(response, ResponseCourseProgressEntity.class);
			if (entity.isSuccess()) {
				Message msg = activity.mHandler.obtainMessage();
				msg.what = 401;
				msg.getData().putInt("newProgress", entity.getData().getProgress());
				activity.mHandler.sendMessage(msg);

			} else {
				activity.mHandler.sendEmptyMessage(6);
			}

		} catch (Exception e) {
			e.printStackTrace();
			j.a("CoursePlayingActivity", "Json 解析失败,response:" + response);
			activity.mHandler.sendEmptyMessage(6);
		}
	}
}
