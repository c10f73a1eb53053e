package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.FriendItem;
import java.util.List;

/**
 * 好友(关注/粉丝/报名)列表
 */
public class ResponseFriendsEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<FriendItem> list;

		public List<FriendItem> getList() {
			return list;
		}
	}
}
