/*
 * Describes one of the user's courses as shown in lists. It holds parsed course fields plus local
 * fields such as courseType, relationId, download flag, viewing length, a type title and selection
 * state. Almost every field is settable; class_no is read-only. The click listener is transient.
 */
package com.bridalia.app.v2.entity;

import android.view.View;

/**
 * 我的课程（courseType区分课程类型，relationId为所属用户）
 */
public class MyCourseItem {
	/**
	 * id and course_id are boxed Longs and stay null until set.
	 */
	private Long id;
	private Long course_id;
	private String name;
	private String img_url;
	/**
	 * class_no has a getter but no setter.
	 */
	private String class_no;
	private int rank;
	/**
	 * courseType and relationId are plain values; nothing here checks them against each other.
	 */
	private int courseType;
	private long relationId;
	/**
	 * last_study_time is text and is not parsed or ordered here.
	 */
	private String last_study_time;
	// 是否已下载 0/1
	private int isDownload;
	/**
	 * viewLenth is kept as text as given.
	 */
	private String viewLenth;
	private String typeTitle;
	/**
	 * checked holds selection state and, unlike onClickListener, is not transient.
	 */
	private boolean checked;
	private transient View.OnClickListener onClickListener;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCourse_id() {
		return course_id;
	}

	public void setCourse_id(Long course_id) {
		this.course_id = course_id;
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

	public String getClass_no() {
		return class_no;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getCourseType() {
		return courseType;
	}

	public void setCourseType(int courseType) {
		this.courseType = courseType;
	}

	public long getRelationId() {
		return relationId;
	}

	public void setRelationId(long relationId) {
		this.relationId = relationId;
	}

	public String getLast_study_time() {
		return last_study_time;
	}

	public void setLast_study_time(String last_study_time) {
		this.last_study_time = last_study_time;
	}

	public String getViewLenth() {
		return viewLenth;
	}

	public void setViewLenth(String viewLenth) {
		this.viewLenth = viewLenth;
	}

	public String getTypeTitle() {
		return typeTitle;
	}

	public void setTypeTitle(String typeTitle) {
		this.typeTitle = typeTitle;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Returns an int, not a boolean, so callers compare it with 1 instead of using it as a
	 * condition.
	 */
	public int isDownload() {
		return isDownload;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}
}
