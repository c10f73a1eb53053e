/*
 * Wraps a list of LessonItem under data; data or list is null when the reply omits it.
 */
package com.bridalia.app.v2.entity;

import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import java.util.List;

/**
 * 课程学习进度
 */
public class LPSResponseCourseProgressEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<LessonItem> list;

		public List<LessonItem> getList() {
			return list;
		}
	}
}
