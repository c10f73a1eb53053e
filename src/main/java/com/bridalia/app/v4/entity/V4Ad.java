/*
 * Gson and Serializable holder for one task-page ad, pairing an image URL with the page opened on
 * a tap; both keys match the field names.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 任务页广告：图片地址与点击后打开的网页
 */
public class V4Ad implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img_url;

	private String callback_url;

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getCallback_url() {
		return callback_url;
	}

	public void setCallback_url(String callback_url) {
		this.callback_url = callback_url;
	}
}
