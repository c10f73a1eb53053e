package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.ClassItem;
import java.util.List;

/**
 * 我的班级
 */
public class ResponseMyClassEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<ClassItem> list;

		public List<ClassItem> getList() {
			return list;
		}
	}
}
