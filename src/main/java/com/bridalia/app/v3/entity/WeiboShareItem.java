/*
 * Plain mutable holder for the title, description and target URL of a Weibo share; every field
 * starts null and the setters accept any value unchecked.
 */
package com.bridalia.app.v3.entity;

/**
 * 微博分享内容
 */
public class WeiboShareItem {
	private String title;
	private String desc;
	private String targetUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
