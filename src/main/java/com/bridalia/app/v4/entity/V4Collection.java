/*
 * One favorite course from the collection list. course_id, name and img_url come from the server,
 * while checked is local state.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 我的收藏（/v4/getMyCollection/ 的list项）；checked为删除时的本地选择
 */
public class V4Collection implements Serializable {

	private static final long serialVersionUID = 1L;

	private long course_id;

	private String name;

	private String img_url;

	/**
	 * Not in the server data; it marks the row for batch deletion and stays false until setChecked
	 * is called.
	 */
	private boolean checked;

	public long getCourse_id() {
		return course_id;
	}

	public void setCourse_id(long course_id) {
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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
