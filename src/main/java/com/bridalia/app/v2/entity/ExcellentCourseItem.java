/*
 * Extends FriendCourseItem with teacher, update flag, stage and playback-target fields. The
 * four-argument constructor fills only inherited course fields through their setters.
 */
package com.bridalia.app.v2.entity;

import com.bridalia.app.v3.entity.FriendCourseItem;

/**
 * 精品课程（课程字段同 FriendCourseItem，课程列表适配器按它显示）
 */
public class ExcellentCourseItem extends FriendCourseItem {
	private Long id;
	private String teacher;
	// 不为0表示课程更新中
	private int updating;
	/**
	 * stage_id is a primitive and reads 0 when the source gave none.
	 */
	private long stage_id;
	// 缓存时的排序条件(ORDER_CONDITION列)
	private transient int orderCondition;
	// 要直接播放的课时
	private LessonItem targetLesson;

	/**
	 * id is a boxed Long kept separately from the inherited course id and stays null until set.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public int getUpdating() {
		return updating;
	}

	public void setUpdating(int updating) {
		this.updating = updating;
	}

	public long getStage_id() {
		return stage_id;
	}

	public void setStage_id(long stage_id) {
		this.stage_id = stage_id;
	}

	/**
	 * orderCondition is transient, unlike the other fields here.
	 */
	public int getOrderCondition() {
		return orderCondition;
	}

	public void setOrderCondition(int orderCondition) {
		this.orderCondition = orderCondition;
	}

	/**
	 * targetLesson is not transient and stays null unless a caller sets it.
	 */
	public LessonItem getTargetLesson() {
		return targetLesson;
	}

	public void setTargetLesson(LessonItem targetLesson) {
		this.targetLesson = targetLesson;
	}

	public ExcellentCourseItem() {
	}

	public ExcellentCourseItem(long course_id, String course_name, String img_url, String student_count) {
		// Only inherited fields are filled; id, teacher, updating, stage_id and targetLesson keep
		// their defaults.
		setCourse_id(course_id);
		setCourse_name(course_name);
		setImg_url(img_url);
		setStudent_count(student_count);
	}
}
