/*
 * Read-only course entry in a career stage, filled only by parsing since it has no setters or
 * arguments.
 */
package com.bridalia.app.v2.entity;

/**
 * 职业阶段中的课程
 */
public class StageCourseItem {
	private long course_id;
	private String name;
	private String img_url;
	// 不为0表示课程更新中
	private int updating;

	public long getCourse_id() {
		return course_id;
	}

	public String getName() {
		return name;
	}

	public String getImg_url() {
		return img_url;
	}

	public int getUpdating() {
		return updating;
	}
}
