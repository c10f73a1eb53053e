/*
 * Serializable data holder for one circle activity: identifiers, the poster's name and avatar,
 * title, image, place, time, a free flag, a sign-up count and a sign-up state. It holds no logic,
 * only paired getters and setters.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

/**
 * 麦子圈活动
 */
public class ActivityItem implements Serializable {
	/**
	 * Fixed at 1, so streams written before a field change still load. A renamed field then simply
	 * reads as its default.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so it can be null when unset, unlike activity_id and user_id, which default to 0.
	 */
	private Long id;
	private long activity_id;
	private long user_id;
	private String nickname;
	private String avatar;
	private String title;
	private String img_url;
	private String location;
	private String happen_time;
	// 1:免费
	private int is_free;
	private int sign_count;
	// 未开始/进行中/已结束
	private String sign_state;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(long activity_id) {
		this.activity_id = activity_id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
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

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getHappen_time() {
		return happen_time;
	}

	public void setHappen_time(String happen_time) {
		this.happen_time = happen_time;
	}

	public int getIs_free() {
		return is_free;
	}

	public void setIs_free(int is_free) {
		this.is_free = is_free;
	}

	public int getSign_count() {
		return sign_count;
	}

	public void setSign_count(int sign_count) {
		this.sign_count = sign_count;
	}

	public String getSign_state() {
		return sign_state;
	}

	public void setSign_state(String sign_state) {
		this.sign_state = sign_state;
	}
}
