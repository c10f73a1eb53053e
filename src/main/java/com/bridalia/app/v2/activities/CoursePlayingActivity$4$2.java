/*
 * Hides the control bar only when at least 4000 ms have passed since lastOperatTime, so an
 * operation made after this was posted keeps the bar visible.
 */
package com.bridalia.app.v2.activities;

class CoursePlayingActivity$4$2 implements Runnable {
	final CoursePlayingActivity$4 outer;
	CoursePlayingActivity$4$2(CoursePlayingActivity$4 outer) {
		this.outer = outer;
	}
	@Override
	public void run() {
		if (System.currentTimeMillis() - outer.activity.lastOperatTime >= 4000L) {
			outer.activity.hideControlBar();
		}
	}
}
