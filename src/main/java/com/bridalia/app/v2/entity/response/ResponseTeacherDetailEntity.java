package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.ExcellentCourseItem;
import java.util.List;

/**
 * 讲师详情
 */
public class ResponseTeacherDetailEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<ExcellentCourseItem> course_list;

		public List<ExcellentCourseItem> getCourse_list() {
			return course_list;
		}
	}
}
