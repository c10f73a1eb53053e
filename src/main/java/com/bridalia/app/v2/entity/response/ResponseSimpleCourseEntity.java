package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.FriendCourseItem;
import java.util.List;

/**
 * 课程列表(简单)
 */
public class ResponseSimpleCourseEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<FriendCourseItem> list;

		public List<FriendCourseItem> getList() {
			return list;
		}
	}
}
