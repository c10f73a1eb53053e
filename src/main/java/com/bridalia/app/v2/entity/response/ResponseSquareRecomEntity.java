package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.SquareRecomItem;
import java.util.List;

/**
 * 广场推荐
 */
public class ResponseSquareRecomEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<SquareRecomItem> list;

		public List<SquareRecomItem> getList() {
			return list;
		}
	}
}
