package com.bridalia.app.v2.entity;

/**
 * 精品课程
 */
public class ExcellentCourseItem {
	private Long id;
	private long course_id;
	private String course_name;
	private String img_url;
	private int lesson_count;
	private String student_count;
	private String teacher;
	// 不为0表示课程更新中
	private int updating;
	private long stage_id;
	// 缓存时的排序条件(ORDER_CONDITION列)
	private transient int orderCondition;
	// 要直接播放的课时
	private LessonItem targetLesson;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public int getLesson_count() {
		return lesson_count;
	}

	public void setLesson_count(int lesson_count) {
		this.lesson_count = lesson_count;
	}

	public String getStudent_count() {
		return student_count;
	}

	public void setStudent_count(String student_count) {
		this.student_count = student_count;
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

	public int getOrderCondition() {
		return orderCondition;
	}

	public void setOrderCondition(int orderCondition) {
		this.orderCondition = orderCondition;
	}

	public LessonItem getTargetLesson() {
		return targetLesson;
	}

	public void setTargetLesson(LessonItem targetLesson) {
		this.targetLesson = targetLesson;
	}

	public ExcellentCourseItem() {
	}

	public ExcellentCourseItem(long course_id, String course_name, String img_url, String student_count) {
		this.course_id = course_id;
		this.course_name = course_name;
		this.img_url = img_url;
		this.student_count = student_count;
	}
}
