/*
 * Describes a career and its course summary for lists. Every parsed field is settable, and the
 * three-argument constructor fills only the career id, name and image.
 */
package com.bridalia.app.v2.entity;

/**
 * 职业课程
 */
public class CareerCourseItem {
	/**
	 * id is a boxed Long that stays null until set, separate from the primitive career_id.
	 */
	private Long id;
	private long career_id;
	private String name;
	private String img_url;
	private int course_count;
	/**
	 * student_count is kept as text while course_count is an int, so no arithmetic is done on it
	 * here.
	 */
	private String student_count;
	// 从学习计划页跳转过来
	private boolean jumpFromLps;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getCareer_id() {
		return career_id;
	}

	public void setCareer_id(long career_id) {
		this.career_id = career_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public int getCourse_count() {
		return course_count;
	}

	public void setCourse_count(int course_count) {
		this.course_count = course_count;
	}

	public String getStudent_count() {
		return student_count;
	}

	public void setStudent_count(String student_count) {
		this.student_count = student_count;
	}

	public void setJumpFromLps(boolean jumpFromLps) {
		this.jumpFromLps = jumpFromLps;
	}

	public CareerCourseItem() {
	}

	public CareerCourseItem(long career_id, String name, String img_url) {
		// Only these three fields are filled; id stays null, course_count 0, student_count null
		// and jumpFromLps false.
		this.career_id = career_id;
		this.name = name;
		this.img_url = img_url;
	}
}
