/*
 * A read-only wrapper for the project detail response, holding project_info and reply_list; each
 * is null if its key is missing.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 项目实战数据（/v4/getTaskProjectDetail/ 的data）
 */
public class V4Project implements Serializable {

	private static final long serialVersionUID = 1L;

	private V4ProjectInfo project_info;

	private List<V4ReplyList> reply_list;

	public V4ProjectInfo getProject_info() {
		return project_info;
	}

	public List<V4ReplyList> getReply_list() {
		return reply_list;
	}
}
