package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.StudentItem;
import java.util.List;

/**
 * 班级学员
 */
public class ResponseMyClassDetailEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<StudentItem> list;

		public List<StudentItem> getList() {
			return list;
		}
	}
}
