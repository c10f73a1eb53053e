/*
 * Describes a teacher with name, avatar, description and job; every field has a setter.
 */
package com.bridalia.app.v2.entity;

/**
 * 讲师
 */
public class TeacherItem {
	/**
	 * id and teacher_id are separate boxed Longs; both stay null until set and nothing keeps them
	 * equal.
	 */
	private Long id;
	private Long teacher_id;
	private String name;
	private String avatar;
	private String desc;
	private String job;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTeacher_id() {
		return teacher_id;
	}

	public void setTeacher_id(Long teacher_id) {
		this.teacher_id = teacher_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}
}
