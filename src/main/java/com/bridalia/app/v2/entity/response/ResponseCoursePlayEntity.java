package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v2.entity.TeacherItem;
import java.util.List;

/**
 * 课程播放信息
 */
public class ResponseCoursePlayEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String course_name;
		private String img_url;
		private TeacherItem teacher_info;
		private List<LessonItem> video_list;

		public String getCourse_name() {
			return course_name;
		}

		public String getImg_url() {
			return img_url;
		}

		public TeacherItem getTeacher_info() {
			return teacher_info;
		}

		public List<LessonItem> getVideo_list() {
			return video_list;
		}
	}
}
