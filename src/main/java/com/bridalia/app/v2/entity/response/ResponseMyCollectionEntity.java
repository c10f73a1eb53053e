package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.CollectionItem;
import java.util.List;

/**
 * 我的收藏
 */
public class ResponseMyCollectionEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<CollectionItem> list;

		public List<CollectionItem> getList() {
			return list;
		}
	}
}
