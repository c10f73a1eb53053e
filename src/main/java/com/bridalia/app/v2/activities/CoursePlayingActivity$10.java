/*
 * Receives the comment-send response: the gson field's a call turns it into a ResponseBaseEntity,
 * which goes to mHandler as what 405 with the entity in obj. If anything in that throws, the tag
 * and response go to j.a and an empty 406 is sent instead.
 */
package com.bridalia.app.v2.activities;

import android.os.Message;

import com.android.volley.Response;
import com.bridalia.app.v2.e.j;
import com.bridalia.app.v2.entity.ResponseBaseEntity;

class CoursePlayingActivity$10 implements Response.Listener<String> {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$10(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResponse(String response) {
		try {
			System.out.println("response:" + response);
			ResponseBaseEntity respEntity = activity.gson.a(response, ResponseBaseEntity.class);
			Message msg = activity.mHandler.obtainMessage();
			msg.obj = respEntity;
			msg.what = 405;
			activity.mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			j.a("CoursePlayingActivity", "Json 解析失败,response:" + response);
			activity.mHandler.sendEmptyMessage(406);
		}
	}
}
