package com.bridalia.app.v2.entity;

import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import java.util.List;

/**
 * 测试题目
 */
public class LPSResponseQuestionEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<QuestionItem> list;

		public List<QuestionItem> getList() {
			return list;
		}
	}
}
