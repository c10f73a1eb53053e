/*
 * Serializable data holder for a recommended target, combining display text, image URL strings,
 * the target's identity and sign-up details behind getters and setters, with no validation. A few
 * fields start from non-null or non-zero defaults, so a fresh or partly filled instance differs
 * from Java's zero values there.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

/**
 * 推荐的实体类
 * 
 */
public class TargetItem implements Serializable {
	private static final long serialVersionUID = 3L;

	/**
	 * This starts as "" rather than null, so string methods work on it before any setter runs.
	 * setSign_state can still store null.
	 */
	private String sign_state = "";

	private String title;
	private String content_desc;
	private String last_reply;

	/**
	 * Each of these is a single String, and this class never splits it into separate URLs.
	 */
	private String img_urls;
	private String small_img_urls;
	private String child_type;

	private String target_name;
	private long target_id;
	/**
	 * This stays 0 until it is set, and this class defines no constants for its values.
	 */
	private int target_type;
	private String target_img;

	private String target_desc;
	private String out_url;
	private String location;
	/**
	 * This defaults to 1. sign_count's 0 is what Java would give anyway, so is_free is the only
	 * count that differs from the zero default.
	 */
	private int is_free = 1;
	private int sign_count = 0;

	public String getSign_state() {
		return sign_state;
	}

	public void setSign_state(String sign_state) {
		this.sign_state = sign_state;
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

	public String getLast_reply() {
		return last_reply;
	}

	public void setLast_reply(String last_reply) {
		this.last_reply = last_reply;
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

	public String getChild_type() {
		return child_type;
	}

	public void setChild_type(String child_type) {
		this.child_type = child_type;
	}

	public String getTarget_name() {
		return target_name;
	}

	public void setTarget_name(String target_name) {
		this.target_name = target_name;
	}

	public long getTarget_id() {
		return target_id;
	}

	public void setTarget_id(long target_id) {
		this.target_id = target_id;
	}

	public int getTarget_type() {
		return target_type;
	}

	public void setTarget_type(int target_type) {
		this.target_type = target_type;
	}

	public String getTarget_img() {
		return target_img;
	}

	public void setTarget_img(String target_img) {
		this.target_img = target_img;
	}

	public String getTarget_desc() {
		return target_desc;
	}

	public void setTarget_desc(String target_desc) {
		this.target_desc = target_desc;
	}

	public String getOut_url() {
		return out_url;
	}

	public void setOut_url(String out_url) {
		this.out_url = out_url;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

}
