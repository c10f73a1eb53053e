/*
 * Wraps either a course or a career so that one result list can show both, exposing shared display
 * fields and grouping flags that a list uses to draw section headers.
 */
package com.bridalia.app.v4.entity;

/**
 * 搜索/更多课程结果列表项，包装一个职业课程(type 1)或一门课程(type 0)；
 * first/title为分组标题，end标记分组最后一项
 */
public class V4SearchResultItem {

	public static final int TYPE_COURSE = 0;

	public static final int TYPE_CAREER = 1;

	/**
	 * The constructor that ran fixes this value, and it never changes afterwards because there is
	 * no setter.
	 */
	private int type;

	private V4Course course;

	private V4Career career;

	private boolean first;

	private boolean end;

	private String title;

	public V4SearchResultItem(V4Course course) {
		this.type = TYPE_COURSE;
		this.course = course;
	}

	public V4SearchResultItem(V4Career career) {
		this.type = TYPE_CAREER;
		this.career = career;
	}

	public int getType() {
		return type;
	}

	public V4Course getCourse() {
		return course;
	}

	public V4Career getCareer() {
		return career;
	}

	/**
	 * Each shared getter picks its source by type. For example, an item built from a V4Career
	 * returns getCareer_name(). The other wrapped object is never assigned and stays null.
	 */
	public String getName() {
		return type == TYPE_CAREER ? career.getCareer_name() : course.getCourse_name();
	}

	public String getImgUrl() {
		return type == TYPE_CAREER ? career.getImg_url() : course.getImg_url();
	}

	public int getStudentCount() {
		return type == TYPE_CAREER ? career.getStudent_count() : course.getStudent_count();
	}

	public boolean isFirst() {
		return first;
	}

	/**
	 * Neither constructor sets these flags, so both stay false until a caller marks the group
	 * boundaries.
	 */
	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
