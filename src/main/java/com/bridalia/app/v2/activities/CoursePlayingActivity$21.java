/*
 * Performs one step of the progress animation: it sets the bar to start, then asks
 * animationSetProgress for the next step beginning at start + eachCount. With start 10 and
 * eachCount 5, the next step starts at 15.
 */
package com.bridalia.app.v2.activities;

class CoursePlayingActivity$21 implements Runnable {
	final CoursePlayingActivity activity;
	private final int start;
	private final int end;
	CoursePlayingActivity$21(CoursePlayingActivity activity, int start, int end) {
		this.activity = activity;
		this.start = start;
		this.end = end;
	}
	@Override
	public void run() {
		activity.pbCourseProgress.setProgress(start);
		activity.animationSetProgress(start + activity.eachCount, end);
	}
}
