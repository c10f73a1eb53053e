/*
 * A read-only Gson model of one tutoring list entry. The top-level fields describe the thread,
 * while reply_item and project_item are nested objects that stay null when the JSON lacks them.
 * The type and flag fields service_type, user_type and is_new are strings, so they are compared
 * with equals against values such as "1" and "3".
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 辅导列表项（/v4/getOneVOneList/ 的list项）；service_type "1"导师答疑 "2"项目，user_type "3"为老师，is_new "1"为有新回复
 */
public class V4OneToOne implements Serializable {

	private static final long serialVersionUID = 1L;

	private String service_id;

	private String service_type;

	private String name;

	private String avatar;

	private String content;

	private String create_time;

	private String source;

	private String user_type;

	private String is_new;

	/**
	 * This latest-reply summary is null when the entry has none in the JSON.
	 */
	private ReplyItem reply_item;

	private ProjectItem project_item;

	public String getService_id() {
		return service_id;
	}

	public String getService_type() {
		return service_type;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getSource() {
		return source;
	}

	public String getUser_type() {
		return user_type;
	}

	public String getIs_new() {
		return is_new;
	}

	public ReplyItem getReply_item() {
		return reply_item;
	}

	public ProjectItem getProject_item() {
		return project_item;
	}

	/**
	 * 最新回复：回复人、头像、时间
	 */
	public static class ReplyItem implements Serializable {

		private static final long serialVersionUID = 1L;

		private String avatar;

		private String name;

		private String time;

		public String getAvatar() {
			return avatar;
		}

		public String getName() {
			return name;
		}

		public String getTime() {
			return time;
		}
	}

	/**
	 * 项目信息；project_status 0抓取中 1等待打分 2已打分(score S/A/B/C/D)，is_task为任务中的项目
	 */
	public static class ProjectItem implements Serializable {

		private static final long serialVersionUID = 1L;

		private String project_name;

		private boolean is_task;

		/**
		 * An int here, whereas V4ProjectInfo keeps project_status as a string.
		 */
		private int project_status;

		/**
		 * score carries a grade only when project_status is 2.
		 */
		private String score;

		public String getProject_name() {
			return project_name;
		}

		public boolean is_task() {
			return is_task;
		}

		public int getProject_status() {
			return project_status;
		}

		public String getScore() {
			return score;
		}
	}
}
