package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.MyCourseItem;
import java.util.List;

/**
 * 我的课程 data{career_course, other_course}
 */
public class ResponseMyCourseEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<MyCourseItem> career_course;
		private List<MyCourseItem> other_course;

		public List<MyCourseItem> getCareer_course() {
			return career_course;
		}

		public List<MyCourseItem> getOther_course() {
			return other_course;
		}
	}
}
