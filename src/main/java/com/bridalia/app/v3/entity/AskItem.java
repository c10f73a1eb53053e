/*
 * Serializable data holder for one circle question: ids, the asker's type, name and avatar, title
 * and summary, two image-list strings, the last reply, scope, source, device, time and three
 * counters. It holds no logic, only paired getters and setters, and it splits nothing itself.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

/**
 * 麦子圈问答
 */
public class AskItem implements Serializable {
	/**
	 * Held at 1 so edits to the fields do not make older serialized copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed and nullable, while ask_id and user_id are primitives that read 0 when never set.
	 */
	private Long id;
	private long ask_id;
	private long user_id;
	// 提问者类型 0:讲师 1:学员
	private int type;
	private String nickname;
	private String avatar;
	private String title;
	private String content_desc;
	// 以逗号分隔
	private String img_urls;
	/**
	 * A separate string from img_urls, set on its own; nothing ties the two lists together.
	 */
	private String small_img_urls;
	private String last_reply;
	private String scope;
	private String source;
	private String from_device;
	private String happen_time;
	/**
	 * Counters are kept as text, so they must be parsed before any comparison or sum.
	 */
	private String praise_count;
	private String reply_count;
	private String watch_count;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getAsk_id() {
		return ask_id;
	}

	public void setAsk_id(long ask_id) {
		this.ask_id = ask_id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent_desc() {
		return content_desc;
	}

	public void setContent_desc(String content_desc) {
		this.content_desc = content_desc;
	}

	public String getImg_urls() {
		return img_urls;
	}

	public void setImg_urls(String img_urls) {
		this.img_urls = img_urls;
	}

	public String getSmall_img_urls() {
		return small_img_urls;
	}

	public void setSmall_img_urls(String small_img_urls) {
		this.small_img_urls = small_img_urls;
	}

	public String getLast_reply() {
		return last_reply;
	}

	public void setLast_reply(String last_reply) {
		this.last_reply = last_reply;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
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
}
