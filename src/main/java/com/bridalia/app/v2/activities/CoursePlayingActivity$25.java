/*
 * Handles a dialog button: it shares mParamsWeibo through mPlatformWeibo, then dismisses the
 * dialog.
 */
package com.bridalia.app.v2.activities;

import android.content.DialogInterface;

class CoursePlayingActivity$25 implements DialogInterface.OnClickListener {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$25(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.mPlatformWeibo.share(activity.mParamsWeibo);
		dialog.dismiss();
	}
}
