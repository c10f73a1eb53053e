/*
 * Receives a failed comment send: it logs the VolleyError and posts an empty 406, the code whose
 * handler case shows a failure toast and re-enables the send button.
 */
package com.bridalia.app.v2.activities;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CoursePlayingActivity$11 implements Response.ErrorListener {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$11(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("CoursePlayingActivity", error.getMessage(), error);
		activity.mHandler.sendEmptyMessage(406);
		
	}
}
