/*
 * A read-only Gson model of one class meeting row, with the schedule given both pre-split into
 * week, date and time strings and as one combined datetime.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 班会列表项（/v4/getClassMeetingList/ 的list项）；status 0未开始 1已结束 2进行中(立即进入)
 */
public class V4Meeting implements Serializable {

	private static final long serialVersionUID = 1L;

	private String d_week;

	private String d_date;

	private String d_time;

	private String datetime;

	private String content;

	private String nick_name;

	private String room_number;

	private String token;

	/**
	 * Unlike V4Live, 1 here means ended and 2 means in progress.
	 */
	private int status;

	public String getD_week() {
		return d_week;
	}

	public String getD_date() {
		return d_date;
	}

	public String getD_time() {
		return d_time;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getContent() {
		return content;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getRoom_number() {
		return room_number;
	}

	public String getToken() {
		return token;
	}

	public int getStatus() {
		return status;
	}
}
