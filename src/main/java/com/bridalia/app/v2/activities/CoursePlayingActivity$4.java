/*
 * Handles delayed UI chores for the player screen by what code: hiding the control bar, hiding the
 * volume/brightness and time overlays, setting the orientation, starting playback and showing
 * toasts. Orientation is handled two ways: 2031627 applies it at once, while 2031626 posts
 * CoursePlayingActivity$4$1 to apply it after 2000 ms.
 */
package com.bridalia.app.v2.activities;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class CoursePlayingActivity$4 extends Handler {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$4(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			// 收起工具条
			postDelayed(new CoursePlayingActivity$4$2(this), 4000L);
			break;
		case 1:
			activity.mVolume = -1;
			activity.mBrightness = -1f;
			activity.mVolumeBrightnessLayout.setVisibility(View.GONE);
			break;
		case 2:
			activity.mTimeChangedLayout.setVisibility(View.GONE);
			break;
		case 2031626:
			postDelayed(new CoursePlayingActivity$4$1(this), 2000);
			break;
		case 2031627:
			if (activity.getSystemGravity() == 1) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				if (activity.isFullScreen) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			break;
		case 3:
			activity.play();
			break;
		case 2031629:
			activity.showToast(activity.mShareResponseMsg);
			break;
		case 2031631:
			// String.valueOf turns a null obj into the text null instead of throwing.
			activity.showToast(String.valueOf(msg.obj));
			break;
		default:
			break;
		}
	}
}
