package com.bridalia.app.v2.entity.response;

import java.util.List;

/**
 * 搜索结果
 */
public class ResponseSearchEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<SearchCareerItem> vocation_course;
		private List<SearchCourseItem> course;
		private List<SearchAskItem> asks;
		private List<SearchArtItem> articles;

		public List<SearchCareerItem> getVocation_course() {
			return vocation_course;
		}

		public List<SearchCourseItem> getCourse() {
			return course;
		}

		public List<SearchAskItem> getAsks() {
			return asks;
		}

		public List<SearchArtItem> getArticles() {
			return articles;
		}
	}

	public static class SearchCareerItem {
		private long course_id;
		private String course_name;

		public long getCourse_id() {
			return course_id;
		}

		public String getCourse_name() {
			return course_name;
		}
	}

	public static class SearchCourseItem {
		private long course_id;
		private String course_name;

		public long getCourse_id() {
			return course_id;
		}

		public String getCourse_name() {
			return course_name;
		}
	}

	public static class SearchAskItem {
		private long id;
		private String title;

		public long getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}

	public static class SearchArtItem {
		private long article_id;
		private String article_title;

		public long getArticle_id() {
			return article_id;
		}

		public String getArticle_title() {
			return article_title;
		}
	}
}
