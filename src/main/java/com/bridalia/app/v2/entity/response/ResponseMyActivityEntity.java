package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.ActivityItem;
import java.util.List;

/**
 * 活动列表
 */
public class ResponseMyActivityEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<ActivityItem> list;

		public List<ActivityItem> getList() {
			return list;
		}
	}
}
