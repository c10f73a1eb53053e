/*
 * Records which user, identified by userId and UUID, watched which lesson, identified by course,
 * stage and lesson ids. There is no position or time field. Every id is a primitive long, so an
 * unset one reads 0.
 */
package com.bridalia.app.v2.entity;

/**
 * 离线观看的进度，联网后上传
 */
public class OfflineVideoProgressEntity {
	private long userId;
	private String UUID;
	/**
	 * courseId, stageId and lessonId are independent setters; nothing checks that the lesson
	 * belongs to the stage or course.
	 */
	private long courseId;
	private long stageId;
	private long lessonId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getStageId() {
		return stageId;
	}

	public void setStageId(long stageId) {
		this.stageId = stageId;
	}

	public long getLessonId() {
		return lessonId;
	}

	public void setLessonId(long lessonId) {
		this.lessonId = lessonId;
	}
}
