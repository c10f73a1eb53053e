/*
 * Serializable holder for one course entry, tied to a career id and a course id. It has plain
 * getters and setters, and no defaults beyond Java's zero and null values.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

/**
 * 课程的朋友
 */
public class FriendCourseItem implements Serializable {
	/**
	 * Each class's UID is checked only against its own serialized form, even though the other
	 * entities here also use 3L.
	 */
	private static final long serialVersionUID = 3L;

	private long career_id;
	/**
	 * The counts use mixed types: class_count and student_count are kept as text, while
	 * lesson_count and course_count are ints that start at 0.
	 */
	private String class_count;
	private String name;
	private long course_id;
	private String course_name;
	private int lesson_count;
	private String img_url;
	private String student_count;
	private int course_count;

	public long getCareer_id() {
		return career_id;
	}

	public void setCareer_id(long career_id) {
		this.career_id = career_id;
	}

	public String getClass_count() {
		return class_count;
	}

	public void setClass_count(String class_count) {
		this.class_count = class_count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCourse_id() {
		return course_id;
	}

	public void setCourse_id(long course_id) {
		this.course_id = course_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public int getLesson_count() {
		return lesson_count;
	}

	public void setLesson_count(int lesson_count) {
		this.lesson_count = lesson_count;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getStudent_count() {
		return student_count;
	}

	public void setStudent_count(String student_count) {
		this.student_count = student_count;
	}

	public int getCourse_count() {
		return course_count;
	}

	public void setCourse_count(int course_count) {
		this.course_count = course_count;
	}
	
}
