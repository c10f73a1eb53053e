package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.FriendDetailItem;

/**
 * 好友详情
 */
public class ResponseFriendDetailEntity extends ResponseBaseEntity {
	private FriendDetailItem data;

	public FriendDetailItem getData() {
		return data;
	}
}
