/*
 * Receives a failed progress refresh: it logs the VolleyError and posts an empty what 6, the same
 * code as the other requests.
 */
package com.bridalia.app.v2.activities;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CoursePlayingActivity$19 implements Response.ErrorListener {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$19(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("CoursePlayingActivity", error.getMessage(), error);
		activity.mHandler.sendEmptyMessage(6);
	}
}
