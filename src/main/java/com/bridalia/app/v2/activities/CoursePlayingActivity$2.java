/*
 * Observes content changes: each change it is notified of posts an empty what 2031627 to
 * mCommonHandler, whatever selfChange is.
 */
package com.bridalia.app.v2.activities;

import android.database.ContentObserver;
import android.os.Handler;

class CoursePlayingActivity$2 extends ContentObserver {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$2(CoursePlayingActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		activity.mCommonHandler.sendEmptyMessage(2031627);
	}
}
