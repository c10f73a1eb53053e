/*
 * Wraps a list of HomeworkItem under data; data or list is null when the reply omits it.
 */
package com.bridalia.app.v2.entity;

import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import java.util.List;

/**
 * 作业进度
 */
public class LPSResponseHomeworkProgressEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<HomeworkItem> list;

		public List<HomeworkItem> getList() {
			return list;
		}
	}
}
