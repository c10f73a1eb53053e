/*
 * A read-only Gson model of one one-on-one live booking; every field is filled by deserialization
 * and only getters are exposed.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 一对一直播预约列表项（/v4/getClassMeetingList/ 的onevone_meeting_list项）；status 0等待 1直播中 2已取消 3/4已结束
 */
public class V4Live implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String avatar;

	private String teacher_name;

	private String datetime;

	private String week_time;

	private String start_time;

	private String end_time;

	/**
	 * An int code in which both 3 and 4 mean ended, so checks for a finished booking must accept
	 * either.
	 */
	private int status;

	public String getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getWeek_time() {
		return week_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public int getStatus() {
		return status;
	}
}
