package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.DynamicItem;
import java.util.List;

/**
 * 动态列表
 */
public class ResponseDynamicEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<DynamicItem> list;

		public List<DynamicItem> getList() {
			return list;
		}
	}
}
