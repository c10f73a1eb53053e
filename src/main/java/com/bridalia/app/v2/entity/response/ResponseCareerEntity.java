/*
 * Wraps a list of CareerCourseItem under data; data or list is null when absent.
 */
package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.CareerCourseItem;
import java.util.List;

/**
 * 职业列表
 */
public class ResponseCareerEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<CareerCourseItem> list;

		public List<CareerCourseItem> getList() {
			return list;
		}
	}
}
