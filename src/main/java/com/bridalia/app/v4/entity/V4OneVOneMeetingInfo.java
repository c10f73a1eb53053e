/*
 * Bundles one teacher's avatar and name with that teacher's list of V4OneVOneMeeting entries.
 * Unlike most entities here, it does not implement Serializable.
 */
package com.bridalia.app.v4.entity;

import java.util.List;

public class V4OneVOneMeetingInfo {
	private String avatar;
	private String teacher_name;
	/**
	 * Null until setList runs; the setter keeps the caller's list object.
	 */
	private List<V4OneVOneMeeting> list;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public List<V4OneVOneMeeting> getList() {
		return list;
	}

	public void setList(List<V4OneVOneMeeting> list) {
		this.list = list;
	}
}
