/*
 * Applies the orientation 2000 ms after case 2031626 posts it. When getSystemGravity() returns 1,
 * the sensor decides the orientation. Otherwise the screen is forced to landscape in full screen
 * and to portrait outside it, the same rule that case 2031627 applies at once.
 */
package com.bridalia.app.v2.activities;

import android.content.pm.ActivityInfo;

class CoursePlayingActivity$4$1 implements Runnable {
	final CoursePlayingActivity$4 outer;
	CoursePlayingActivity$4$1(CoursePlayingActivity$4 outer) {
		this.outer = outer;
	}
	@Override
	public void run() {
		if (outer.activity.getSystemGravity() == 1) {
			outer.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			if (outer.activity.isFullScreen) {
				outer.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//全屏时设置横向
			} else {
				outer.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
}
