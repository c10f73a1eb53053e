package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v3.entity.ArticleItem;
import java.util.List;

/**
 * 文章列表
 */
public class ResponseMyArticleEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<ArticleItem> list;

		public List<ArticleItem> getList() {
			return list;
		}
	}
}
