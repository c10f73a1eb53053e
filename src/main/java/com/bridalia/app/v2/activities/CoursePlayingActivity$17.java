/*
 * Error counterpart of the collection success listener: it fills the caller's Message with what
 * 408 and the text head plus 收藏失败, then sends it. The 408 case then chooses the collection state
 * from whether that text starts with 添加.
 */
package com.bridalia.app.v2.activities;

import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CoursePlayingActivity$17 implements Response.ErrorListener {
	final CoursePlayingActivity activity;
	private final Message msg;
	private final String head;
	CoursePlayingActivity$17(CoursePlayingActivity activity, Message msg, String head) {
		this.activity = activity;
		this.msg = msg;
		this.head = head;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("CoursePlayingActivity", error.getMessage(), error);
		msg.what = 408;
		msg.getData().putString("msg", new StringBuilder(String.valueOf(this.head)).append("收藏失败").toString());
		activity.mHandler.sendMessage(msg);
	}
}
