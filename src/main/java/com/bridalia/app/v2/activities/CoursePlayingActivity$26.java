/*
 * Handles a dialog button: it stores a string resource in mShareResponseMsg before posting an
 * empty what 2031629, so the handler of that code can read the text.
 */
package com.bridalia.app.v2.activities;

import android.content.DialogInterface;

class CoursePlayingActivity$26 implements DialogInterface.OnClickListener {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$26(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.mShareResponseMsg = activity.getString(2131165371);
		activity.mHandler.sendEmptyMessage(2031629);
	}
}
