package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.MyCourseItem;
import java.util.List;

/**
 * 推荐课程
 */
public class ResponseExcellentRecomEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<MyCourseItem> list;

		public List<MyCourseItem> getList() {
			return list;
		}
	}
}
