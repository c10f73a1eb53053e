/*
 * Read-only view of one friend feed item: who acted, the kind of action, a related id and name,
 * text, time, two int flags, three text counters and a nested target. There are only getters, so
 * no method here can change a field after construction.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

/**
 * 好友动态
 */
public class DynamicItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private long user_id;
	private String nickname;
	private String avatar;
	private int type;
	private String action_type;
	/**
	 * Primitive long, so a missing value reads as 0, not null.
	 */
	private long gz_id;
	private String gz_name;
	private String title;
	private String content;
	private String happen_time;
	/**
	 * Raw int flags whose values are not checked here.
	 */
	private int is_26;
	private int is_27;
	/**
	 * Counters are text, not numbers.
	 */
	private String praise_count;
	private String reply_count;
	private String watch_count;
	/**
	 * Serializing this object also serializes target, so TargetItem must be Serializable whenever
	 * target is non-null.
	 */
	private TargetItem target;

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

	public String getAction_type() {
		return action_type;
	}

	public long getGz_id() {
		return gz_id;
	}

	public String getGz_name() {
		return gz_name;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getHappen_time() {
		return happen_time;
	}

	public int getIs_26() {
		return is_26;
	}

	public int getIs_27() {
		return is_27;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public String getReply_count() {
		return reply_count;
	}

	public String getWatch_count() {
		return watch_count;
	}

	public TargetItem getTarget() {
		return target;
	}
}
