/*
 * Plain holder of one lesson's progress value, last URL, lesson id and a collection state, with
 * unchecked getters and setters.
 */
package com.bridalia.app.v2.entity;

/**
 * 课程进度
 *
 */
public class CourseProgress {
	private int collection_state;
	private int progress;
	private String last_url;
	private int lesson_id;

	public CourseProgress() {}

	/**
	 * This constructor leaves collection_state at 0; the no-arg one leaves every number at 0 and
	 * last_url null.
	 */
	public CourseProgress(int progress, String last_url, int lesson_id) {
		this.progress = progress;
		this.last_url = last_url;
		this.lesson_id = lesson_id;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getLast_url() {
		return last_url;
	}

	public void setLast_url(String last_url) {
		this.last_url = last_url;
	}

	public int getLesson_id() {
		return lesson_id;
	}

	public void setLesson_id(int lesson_id) {
		this.lesson_id = lesson_id;
	}

	public int getCollection_state() {
		return collection_state;
	}

	public void setCollection_state(int collection_state) {
		this.collection_state = collection_state;
	}
}
