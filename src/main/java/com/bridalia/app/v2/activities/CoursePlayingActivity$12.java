package com.bridalia.app.v2.activities;

import android.os.Message;

import com.android.volley.Response;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.entity.ResponseCoursePlayEntity;

class CoursePlayingActivity$12 implements Response.Listener<String> {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$12(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResponse(String response) {
		try {
			ResponseCoursePlayEntity respCourseInfo = activity.gson.fromJson(response, ResponseCoursePlayEntity.class);
			// An unsuccessful reply and an exception both become 6, the generic network error.
			// That error shows no toast in offline mode.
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
			LogUtil.e("CoursePlayingActivity", "Json 解析失败,response:" + response);
			activity.mHandler.sendEmptyMessage(6);
		}
	}
}
