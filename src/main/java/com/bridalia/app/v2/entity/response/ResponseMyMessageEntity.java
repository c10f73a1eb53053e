package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.MessageItem;
import java.util.List;

/**
 * 我的消息
 */
public class ResponseMyMessageEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<MessageItem> list;

		public List<MessageItem> getList() {
			return list;
		}
	}
}
