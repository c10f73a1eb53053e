/*
 * Holds the date and start and end times returned after a booking succeeds; all three are plain
 * strings, so any formatting is left to the caller.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 预约成功后的直播时间（/v4/submitOneVOneMeeting/ 的data）
 */
public class V4NextMeeting implements Serializable {

	private static final long serialVersionUID = 1L;

	private String date;

	private String start_time;

	private String end_time;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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
}
