package com.bridalia.app.v2.entity;

import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import java.util.List;

/**
 * 测试结果
 */
public class LPSResponseTestResultEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<QuestionAnswer> list;

		public List<QuestionAnswer> getList() {
			return list;
		}
	}
}
