package com.bridalia.app.v2.entity.response;

/**
 * 忘记密码 data.type 1:手机 2:邮箱
 */
public class ResponseForgetPasswordEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private int type;

		public int getType() {
			return type;
		}
	}
}
