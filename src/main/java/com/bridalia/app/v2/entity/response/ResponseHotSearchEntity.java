package com.bridalia.app.v2.entity.response;

import java.util.List;

/**
 * 热门搜索
 */
public class ResponseHotSearchEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<HotItem> list;

		public List<HotItem> getList() {
			return list;
		}
	}

	public static class HotItem {
		private String name;

		public String getName() {
			return name;
		}
	}
}
