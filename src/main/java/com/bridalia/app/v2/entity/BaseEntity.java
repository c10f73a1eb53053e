/*
 * Read-only code and msg pair for older replies, filled only by a JSON reader.
 */
package com.bridalia.app.v2.entity;

/**
 * 旧接口返回的公共部分 {"code","msg"}
 */
public class BaseEntity {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
