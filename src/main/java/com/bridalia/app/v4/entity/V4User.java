/*
 * Holds one user entry in a friend, follower or following list: a numeric id, a nickname and an
 * avatar address.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 好友/粉丝/关注列表中的用户
 */
public class V4User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long primitive, so a missing value reads as 0 rather than null.
	 */
	private long user_id;

	private String nick_name;

	private String avatar;

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
