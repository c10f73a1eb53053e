/*
 * Describes a teacher by id, name, avatar link and description, plus an int field is_gz. It only
 * stores values through getters and setters.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

public class V4Teacher implements Serializable {
	/**
	 * Its own serialization version; changing it breaks reading teacher data serialized earlier,
	 * including teachers held inside V4Course and V4Video.
	 */
	private static final long serialVersionUID = 1L;
	
	private String teacher_name;

	/**
	 * An int flag rather than a boolean; nothing here limits its values.
	 */
	private int is_gz;

	private String teacher_avatar;

	private String teacher_description;
	
	/**
	 * A long, unset (0) until setTeacher_id runs.
	 */
	private long teacher_id;

	public String getTeacher_avatar() {
		return teacher_avatar;
	}

	public void setTeacher_avatar(String teacher_avatar) {
		this.teacher_avatar = teacher_avatar;
	}

	public int getIs_gz() {
		return is_gz;
	}

	public void setIs_gz(int is_gz) {
		this.is_gz = is_gz;
	}
	
	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public long getTeacher_id() {
		return teacher_id;
	}

	public void setTeacher_id(long teacher_id) {
		this.teacher_id = teacher_id;
	}

	public String getTeacher_description() {
		return teacher_description;
	}

	public void setTeacher_description(String teacher_description) {
		this.teacher_description = teacher_description;
	}
}
