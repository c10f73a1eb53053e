package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.CourseProgress;

/**
 * 课程学习进度
 */
public class ResponseCourseProgressEntity extends ResponseBaseEntity {
	private CourseProgress data;

	public CourseProgress getData() {
		return data;
	}
}
