/*
 * Receives the course progress response. When isSuccess() is true, what 400 is sent; a false flag
 * or an exception while converting falls back to an empty what 6.
 */
package com.bridalia.app.v2.activities;

import android.os.Message;

import com.android.volley.Response;
import com.bridalia.app.v2.e.j;
import com.bridalia.app.v2.entity.ResponseCourseProgressEntity;

class CoursePlayingActivity$14 implements Response.Listener<String> {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$14(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResponse(String response) {
		try {
			ResponseCourseProgressEntity entity = activity.gson.a(response, ResponseCourseProgressEntity.class);
			if (entity.isSuccess()) {
				Message msg = activity.mHandler.obtainMessage();
				msg.what = 400;
				// Only getData() is put in obj, because the case for 400 casts obj directly to
				// CourseProgress.
				msg.obj = entity.getData();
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
