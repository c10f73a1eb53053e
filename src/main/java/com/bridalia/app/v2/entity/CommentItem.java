/*
 * Models one comment together with its replies, held in child_list as the same type. This forms a
 * tree whose depth the class does not limit. Parsed fields are read-only, and the reply listener
 * is the only thing a caller attaches.
 */
package com.bridalia.app.v2.entity;

import android.view.View;
import java.util.ArrayList;
import java.util.List;

/**
 * 课时评论，child_list为对它的回复
 */
public class CommentItem {
	private long comment_id;
	private String user_name;
	private String avatar;
	// 评论内容（表情为编码文本）
	private String desc;
	/**
	 * create_time is kept as text and is not parsed or ordered here.
	 */
	private String create_time;
	private String from_device;
	/**
	 * Starts as an empty ArrayList, so a newly constructed item returns an empty list rather than
	 * null.
	 */
	private List<CommentItem> child_list = new ArrayList<CommentItem>();
	// 点击回复，不参与序列化
	private transient View.OnClickListener onReplyClick;

	public long getComment_id() {
		return comment_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDesc() {
		return desc;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getFrom_device() {
		return from_device;
	}

	/**
	 * Returns the live list, so adding to or removing from it changes this comment's replies
	 * directly.
	 */
	public List<CommentItem> getChild_list() {
		return child_list;
	}

	public View.OnClickListener getOnReplyClick() {
		return onReplyClick;
	}

	public void setOnReplyClick(View.OnClickListener onReplyClick) {
		this.onReplyClick = onReplyClick;
	}
}
