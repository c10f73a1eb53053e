package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.ScopeItem;
import java.util.List;

/**
 * 领域标签
 */
public class ResponseScopeEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<ScopeItem> list;

		public List<ScopeItem> getList() {
			return list;
		}
	}
}
