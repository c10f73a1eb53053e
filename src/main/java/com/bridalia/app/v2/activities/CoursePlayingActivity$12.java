/*
 * Receives the course info response. A ResponseCoursePlayEntity whose isSuccess() is true goes to
 * mHandler as what 2, with the entity in obj.
 */
package com.bridalia.app.v2.activities;

import android.os.Message;

import com.android.volley.Response;
import com.bridalia.app.v2.e.j;
import com.bridalia.app.v2.entity.ResponseCoursePlayEntity;

class CoursePlayingActivity$12 implements Response.Listener<String> {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$12(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResponse(String response) {
		try {
			ResponseCoursePlayEntity respCourseInfo = activity.gson.a(response, ResponseCoursePlayEntity.class);
			// A false success flag and an exception during conversion both end in the same empty
			// what 6.
			if (respCourseInfo.isSuccess()) {
				Message msg = activity.mHandler.obtainMessage();
				msg.what = 2;
				msg.obj = respCourseInfo;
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
