package com.bridalia.app.v2.entity.response;

/**
 * 项目制作
 */
public class ResponseLPSProjectEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String project_desc;
		private String project_state;

		public String getProject_desc() {
			return project_desc;
		}

		public String getProject_state() {
			return project_state;
		}
	}
}
