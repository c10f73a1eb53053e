/*
 * Describes one task video offered for download, pairing the server fields with two local flags:
 * one for selection and one for a finished download.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 任务视频（下载用）：视频名、地址、学习项id；checked/down为本地选择与已下载标记
 */
public class V4TaskVideoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String video_name;

	private String video_url;

	/**
	 * Links the video back to its learning item and is kept as a string exactly as received.
	 */
	private String useritem_id;

	/**
	 * Local only and false by default, so a new instance starts unchecked and not downloaded.
	 */
	private boolean checked;

	private boolean down;

	public String getVideo_name() {
		return video_name;
	}

	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getUseritem_id() {
		return useritem_id;
	}

	public void setUseritem_id(String useritem_id) {
		this.useritem_id = useritem_id;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}
}
