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

	private int status;

	public String getD_week() {
		return d_week;
	}

	public void setD_week(String d_week) {
		this.d_week = d_week;
	}

	public String getD_date() {
		return d_date;
	}

	public void setD_date(String d_date) {
		this.d_date = d_date;
	}

	public String getD_time() {
		return d_time;
	}

	public void setD_time(String d_time) {
		this.d_time = d_time;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getRoom_number() {
		return room_number;
	}

	public void setRoom_number(String room_number) {
		this.room_number = room_number;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
