/*
 * Describes one class member with both a student and a user identity, a city and a study_power
 * score. classId is the only settable field, so it can be filled after parsing.
 */
package com.bridalia.app.v2.entity;

/**
 * 班级学员
 */
public class StudentItem {
	/**
	 * student_id and user_id, like student_name and user_name, are separate values; neither
	 * derives from the other.
	 */
	private long student_id;
	private long user_id;
	private String student_name;
	private String user_name;
	private String avatar;
	private String student_city;
	private int study_power;
	/**
	 * classId uses camelCase, unlike the parsed snake_case fields, and reads 0 until set.
	 */
	private long classId;

	public long getStudent_id() {
		return student_id;
	}

	public long getUser_id() {
		return user_id;
	}

	public String getStudent_name() {
		return student_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getStudent_city() {
		return student_city;
	}

	public int getStudy_power() {
		return study_power;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}
}
