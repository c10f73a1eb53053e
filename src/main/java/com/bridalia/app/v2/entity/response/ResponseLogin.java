package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.AccountInfo;

/**
 * 登录
 */
public class ResponseLogin extends ResponseBaseEntity {
	private AccountInfo data;

	public AccountInfo getData() {
		return data;
	}
}
