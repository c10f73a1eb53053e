/*
 * Describes a career as an id, a display name, a link, two image links, a student count and a
 * status string, with a getter and setter for each field and no other logic.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

public class V4Career implements Serializable {
	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4L;

	private long career_id;

	private String career_url;

	private String small_img_url;

	/**
	 * Kept apart from small_img_url, so the two image links are set and read independently and
	 * neither falls back to the other.
	 */
	private String img_url;

	private String career_name;

	// 章节的人数
	private int student_count;

	// 结业状态
	private String status;

	public long getCareer_id() {
		return career_id;
	}

	public void setCareer_id(long career_id) {
		this.career_id = career_id;
	}

	public String getCareer_url() {
		return career_url;
	}

	public void setCareer_url(String career_url) {
		this.career_url = career_url;
	}

	public String getSmall_img_url() {
		return small_img_url;
	}

	public void setSmall_img_url(String small_img_url) {
		this.small_img_url = small_img_url;
	}

	public String getCareer_name() {
		return career_name;
	}

	public void setCareer_name(String career_name) {
		this.career_name = career_name;
	}

	public int getStudent_count() {
		return student_count;
	}

	public void setStudent_count(int student_count) {
		this.student_count = student_count;
	}

	/**
	 * The status is a free String; nothing here limits it to a known set of values.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getImg_url() {
		return img_url;
	}
}
