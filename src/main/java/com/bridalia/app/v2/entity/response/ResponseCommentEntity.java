package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.CommentItem;
import java.util.List;

/**
 * 课时评论
 */
public class ResponseCommentEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<CommentItem> list;
		private int comment_count;

		public List<CommentItem> getList() {
			return list;
		}

		public int getComment_count() {
			return comment_count;
		}
	}
}
