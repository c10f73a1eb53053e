package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.TeacherItem;
import java.util.List;

/**
 * 讲师列表
 */
public class ResponseTeacherEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<TeacherItem> list;

		public List<TeacherItem> getList() {
			return list;
		}
	}
}
