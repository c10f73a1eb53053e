/*
 * A mutable bean for one bookable one-on-one slot; every field, including status, is a string,
 * unlike V4Live where status is an int.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 一对一直播预约（按周几、日期、起止时间）
 */
public class V4OneVOneMeeting implements Serializable {

	private static final long serialVersionUID = 1L;

	private String datetime;

	private String week_time;

	private String start_time;

	private String end_time;

	private String status;

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getWeek_time() {
		return week_time;
	}

	public void setWeek_time(String week_time) {
		this.week_time = week_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
