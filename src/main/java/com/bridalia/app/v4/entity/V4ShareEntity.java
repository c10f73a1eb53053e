/*
 * Holds what a share action needs: a title, a summary, the link to open, an image address and an
 * int type flag.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 分享内容：标题、摘要、跳转地址、图片地址；type为4369时只分享不显示报名
 */
public class V4ShareEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	private String summary;

	/**
	 * Stored as given; no URL validation or encoding happens here.
	 */
	private String targetUrl;

	private String imgUrl;

	/**
	 * This is 0 when never set, and this class gives no meaning to any value.
	 */
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
