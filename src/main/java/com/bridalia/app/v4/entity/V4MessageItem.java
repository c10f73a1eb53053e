/*
 * A plain bean shared by the reminder, class-activity and system message lists, with a getter and
 * setter for each of its five string fields.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 消息列表项（提醒、班级动态、系统消息）
 */
public class V4MessageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String avatar;

	private String nick_name;

	private String content;

	private String date;

	private String source;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
