/*
 * Parses one plan course's detail, made up of a score, a pass_state and rows of MDetailInfo. Each
 * row carries a name, a count, a done value and a state string. All fields are read-only and come
 * only from parsing.
 */
package com.bridalia.app.v2.entity;

import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import java.util.List;

/**
 * 学习计划中某门课程的详情
 */
public class LPSResponseMyCourseDetailEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private int score;
		// 通过状态，作为下标
		private int pass_state;
		private List<MDetailInfo> list;

		/**
		 * score is an int and reads 0 when absent.
		 */
		public int getScore() {
			return score;
		}

		public int getPass_state() {
			return pass_state;
		}

		public List<MDetailInfo> getList() {
			return list;
		}
	}

	public static class MDetailInfo {
		private String name;
		private int count;
		/**
		 * done and count are separate ints; nothing here keeps done at or below count.
		 */
		private int done;
		/**
		 * project_state is free text, not a code checked by this class.
		 */
		private String project_state;

		public String getName() {
			return name;
		}

		public int getCount() {
			return count;
		}

		public int getDone() {
			return done;
		}

		public String getProject_state() {
			return project_state;
		}
	}
}
