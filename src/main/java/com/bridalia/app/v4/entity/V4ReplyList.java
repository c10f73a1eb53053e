/*
 * Carries one reply shown under a hands-on project: who posted it, their avatar, the text, the
 * time and their user type.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 项目实战的回复（/v4/getTaskProjectDetail/ 的reply_list项）：回复人、头像、内容、时间、身份
 */
public class V4ReplyList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String avatar;

	private String content;

	/**
	 * Kept as the raw string received; no parsing or formatting happens here.
	 */
	private String create_time;

	/**
	 * Stored as a string, so any check against it must be a string comparison.
	 */
	private String user_type;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
}
