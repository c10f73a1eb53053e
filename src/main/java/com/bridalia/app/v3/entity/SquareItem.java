/*
 * Serializable data holder for one square feed entry: the poster's id, type, name and avatar,
 * source, scope, device, time, three text counters and a nested target. Every field has a getter
 * and a setter, and it holds no logic.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

/**
 * 广场条目
 */
public class SquareItem implements Serializable {
	/**
	 * Kept at 1 so older serialized copies still load after fields change.
	 */
	private static final long serialVersionUID = 1L;

	private long user_id;
	private int user_type;
	private String nickname;
	private String avatar;
	private String source;
	private String scope;
	private String from_device;
	private String happen_time;
	/**
	 * The counters are strings; parse them before doing arithmetic.
	 */
	private String praise_count;
	private String reply_count;
	private String watch_count;
	/**
	 * Serializing this entry includes target, so a non-null TargetItem must itself be
	 * Serializable.
	 */
	private TargetItem target;

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getFrom_device() {
		return from_device;
	}

	public void setFrom_device(String from_device) {
		this.from_device = from_device;
	}

	public String getHappen_time() {
		return happen_time;
	}

	public void setHappen_time(String happen_time) {
		this.happen_time = happen_time;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public String getReply_count() {
		return reply_count;
	}

	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}

	public String getWatch_count() {
		return watch_count;
	}

	public void setWatch_count(String watch_count) {
		this.watch_count = watch_count;
	}

	public TargetItem getTarget() {
		return target;
	}

	/**
	 * Stores the reference given, so the caller and this item share one TargetItem object.
	 */
	public void setTarget(TargetItem target) {
		this.target = target;
	}
}
