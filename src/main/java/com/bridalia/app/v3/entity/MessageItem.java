/*
 * Read-only notification entry: sender identity and avatar, a type, the head and tail text of the
 * action, a time and a nested target. There are only getters.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

/**
 * 消息
 */
public class MessageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long here, unlike the boxed ids of the circle entities, so it never reads null.
	 */
	private long id;
	private long user_id;
	private String nickname;
	private String avatar;
	private int type;
	private String action_head;
	private String action_tail;
	private String happen_time;
	/**
	 * Must be Serializable when non-null for this message to serialize.
	 */
	private TargetItem target;

	public long getId() {
		return id;
	}

	public long getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getType() {
		return type;
	}

	public String getAction_head() {
		return action_head;
	}

	public String getAction_tail() {
		return action_tail;
	}

	public String getHappen_time() {
		return happen_time;
	}

	public TargetItem getTarget() {
		return target;
	}
}
