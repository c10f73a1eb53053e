/*
 * Wraps a list of MyCourseItem under data; data or list is null when absent.
 */
package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.MyCourseItem;
import java.util.List;

/**
 * 收藏的课程
 */
public class ResponseCollectionEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<MyCourseItem> list;

		public List<MyCourseItem> getList() {
			return list;
		}
	}
}
