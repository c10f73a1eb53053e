package com.bridalia.app.v2.activities;

import android.os.Message;

import com.android.volley.Response;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.entity.ResponseCourseProgressEntity;

class CoursePlayingActivity$14 implements Response.Listener<String> {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$14(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResponse(String response) {
		try {
			ResponseCourseProgressEntity entity = activity.gson.fromJson(response, ResponseCourseProgressEntity.class);
			if (entity.isSuccess()) {
				Message msg = activity.mHandler.obtainMessage();
				msg.what = 400;
				// Only the data part is sent, because case 400 casts msg.obj to CourseProgress.
				// Failures and exceptions fall back to message 6.
				msg.obj = entity.getData();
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
