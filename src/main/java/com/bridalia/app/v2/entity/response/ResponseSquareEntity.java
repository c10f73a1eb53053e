package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.SquareItem;
import java.util.List;

/**
 * 广场列表
 */
public class ResponseSquareEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<SquareItem> list;

		public List<SquareItem> getList() {
			return list;
		}
	}
}
