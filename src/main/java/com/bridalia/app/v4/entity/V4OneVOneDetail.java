/*
 * A bean for one message in a one-on-one tutoring thread, with the same name, avatar, content,
 * time, source and user_type fields as the list entry. It also has setters, so it can be filled
 * without JSON.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 一对一辅导对话中的一条（/v4/getOneVOneDetail/ 的list项）；user_type "3"为老师
 */
public class V4OneVOneDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String avatar;

	private String content;

	private String create_time;

	private String source;

	/**
	 * A string code, so a teacher check compares it with "3" using equals.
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
}
