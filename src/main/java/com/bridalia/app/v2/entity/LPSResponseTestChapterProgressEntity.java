package com.bridalia.app.v2.entity;

import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import java.util.List;

/**
 * 章节测试进度
 */
public class LPSResponseTestChapterProgressEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<TestChapterItem> list;

		public List<TestChapterItem> getList() {
			return list;
		}
	}
}
