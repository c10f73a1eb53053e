/*
 * Fills in and sends a Message that the caller obtained for a collection request. head is prefixed
 * to the hint text. The send comes after the try, so success, rejection and exceptions each result
 * in exactly one 407 or 408.
 */
package com.bridalia.app.v2.activities;

import android.os.Message;

import com.android.volley.Response;
import com.bridalia.app.v2.e.j;
import com.bridalia.app.v2.entity.ResponseBaseEntity;

class CoursePlayingActivity$16 implements Response.Listener<String> {
	final CoursePlayingActivity activity;
	private final Message msg;
	private final String head;
	CoursePlayingActivity$16(CoursePlayingActivity activity, Message msg, String head) {
		this.activity = activity;
		this.msg = msg;
		this.head = head;
	}
	@Override
	public void onResponse(String response) {
		try {
			ResponseBaseEntity resp = activity.gson.a(response, ResponseBaseEntity.class);
			if (resp.isSuccess()) {
				msg.what = 407;
				msg.getData().putString("msg", new StringBuilder(String.valueOf(this.head)).append("收藏成功").toString());
					
			} else {
				msg.what = 408;
				// On a rejection the server's message replaces the head-prefixed text, so the 408
				// case's check for a leading 添加 sees the server's wording.
				msg.getData().putString("msg", resp.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			j.a("CoursePlayingActivity", "Json 解析失败,response:" + response);
			msg.what = 408;
			msg.getData().putString("msg", new StringBuilder(String.valueOf(head)).append("收藏失败，服务器繁忙").toString());
		}
		activity.mHandler.sendMessage(msg);
	}
}
