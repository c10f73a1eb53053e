/*
 * Wraps a CastInfoEntity directly as data, with no extra nesting.
 */
package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.CastInfoEntity;

/**
 * 直播信息
 */
public class ResponseCastInfoEntity extends ResponseBaseEntity {
	private CastInfoEntity data;

	public CastInfoEntity getData() {
		return data;
	}
}
