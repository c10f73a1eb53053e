/*
 * Describes one home-page banner: a display name, a link url and an ad_type that picks how
 * target_id is read.
 */
package com.bridalia.app.v2.entity;

/**
 * 首页焦点图（ad_type 0:课程 1:职业）
 */
public class AdItem {
	/**
	 * id is a boxed Long and stays null until assigned, while target_id is a primitive that
	 * defaults to 0.
	 */
	private Long id;
	private int ad_type;
	private String name;
	/**
	 * target_id is read according to ad_type, so the two must be set together.
	 */
	private long target_id;
	private String url;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getAd_type() {
		return ad_type;
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTarget_id() {
		return target_id;
	}

	public void setTarget_id(long target_id) {
		this.target_id = target_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
