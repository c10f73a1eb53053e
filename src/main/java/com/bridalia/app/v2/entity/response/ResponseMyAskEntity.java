package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.AskItem;
import java.util.List;

/**
 * 问答列表
 */
public class ResponseMyAskEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<AskItem> list;

		public List<AskItem> getList() {
			return list;
		}
	}
}
