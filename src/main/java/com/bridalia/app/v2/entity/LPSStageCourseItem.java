/*
 * Parses a plan stage as id, name, description and a list of LPSCourseItem. In each course, only
 * stage_id and studentId can be set after parsing, for example by copying the enclosing stage's id
 * into each course.
 */
package com.bridalia.app.v2.entity;

import java.util.List;

/**
 * 学习计划的阶段
 */
public class LPSStageCourseItem {
	private long stage_id;
	private String stage_name;
	private String stage_desc;
	/**
	 * list is null when the reply omits it.
	 */
	private List<LPSCourseItem> list;

	public long getStage_id() {
		return stage_id;
	}

	public String getStage_name() {
		return stage_name;
	}

	public String getStage_desc() {
		return stage_desc;
	}

	public List<LPSCourseItem> getList() {
		return list;
	}

	public static class LPSCourseItem {
		private long course_id;
		private String name;
		private String img_url;
		private int course_count;
		private int score;
		/**
		 * stage_id here is separate from the enclosing stage's stage_id, and nothing keeps the two
		 * equal.
		 */
		private long stage_id;
		/**
		 * studentId uses camelCase, unlike the parsed snake_case fields, and can be set after
		 * parsing.
		 */
		private long studentId;

		public long getCourse_id() {
			return course_id;
		}

		public String getName() {
			return name;
		}

		public String getImg_url() {
			return img_url;
		}

		public int getCourse_count() {
			return course_count;
		}

		public int getScore() {
			return score;
		}

		public long getStage_id() {
			return stage_id;
		}

		public void setStage_id(long stage_id) {
			this.stage_id = stage_id;
		}

		public long getStudentId() {
			return studentId;
		}

		public void setStudentId(long studentId) {
			this.studentId = studentId;
		}
	}
}
