/*
 * Serializable data holder for one circle article: ids, author name, avatar and type, title and
 * summary, two image fields, scope, source device, time and three counters. It holds no logic,
 * only paired getters and setters.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

/**
 * 麦子圈文章
 */
public class ArticleItem implements Serializable {
	/**
	 * Stays 1 across field changes, so older serialized copies still load, with new or renamed
	 * fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The only boxed id; it can be null, while article_id and user_id read 0 when never set.
	 */
	private Long id;
	private long article_id;
	private long user_id;
	/**
	 * Carried as a raw int; nothing here limits or names its values.
	 */
	private int user_type;
	private String nickname;
	private String avatar;
	private String title;
	private String content_desc;
	/**
	 * Two separate image strings, img and img_url, each set on its own.
	 */
	private String img;
	private String img_url;
	private String scope;
	private String from_device;
	private String happen_time;
	/**
	 * The three counters are strings, so sorting or arithmetic needs parsing first, and parsing
	 * can fail on odd values.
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

	public long getArticle_id() {
		return article_id;
	}

	public void setArticle_id(long article_id) {
		this.article_id = article_id;
	}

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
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
}
