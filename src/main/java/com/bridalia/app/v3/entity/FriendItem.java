/*
 * Friend entry for a selection list: identity, avatar, title and type are read-only. The checked
 * flag can be changed, which lets a list keep each row's selection on the item itself.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

/**
 * 好友
 */
public class FriendItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private long user_id;
	private String nickname;
	private String avatar;
	private String title;
	private int type;
	/**
	 * Starts false and is the only field with a setter.
	 */
	private boolean checked;

	public long getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
