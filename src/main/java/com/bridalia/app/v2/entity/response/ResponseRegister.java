package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.AccountInfo;

/**
 * 注册/修改资料，data为账号信息
 */
public class ResponseRegister extends ResponseBaseEntity {
	private AccountInfo data;

	public AccountInfo getData() {
		return data;
	}
}
