/*
 * Holds the success, code and message fields shared by every reply.
 */
package com.bridalia.app.v2.entity.response;

/**
 * 接口返回的公共部分：{"success":true,"code":"200","message":"..."}，子类再加data
 */
public class ResponseBaseEntity {

	/**
	 * success and code are separate fields; nothing here ties a false success to any code.
	 */
	private boolean success;

	/**
	 * code is a String, so compare it with "200" as text, not as a number.
	 */
	private String code;

	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
