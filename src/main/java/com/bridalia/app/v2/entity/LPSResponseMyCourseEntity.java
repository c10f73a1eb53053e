/*
 * Parses the learning plan, which is a state string, a pause_cause, a Rank and a list of stages.
 * Rank holds the user's my_rank and study_power plus all_rank as StudentItem entries. Every field
 * is read-only and null or 0 when absent.
 */
package com.bridalia.app.v2.entity;

import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import java.util.List;

/**
 * 我的学习计划
 */
public class LPSResponseMyCourseEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * state is kept as text, not an int code, so compare it as a string.
		 */
		private String state;
		private String pause_cause;
		private Rank rank;
		private List<LPSStageCourseItem> stage;

		public String getState() {
			return state;
		}

		public String getPause_cause() {
			return pause_cause;
		}

		public Rank getRank() {
			return rank;
		}

		public List<LPSStageCourseItem> getStage() {
			return stage;
		}
	}

	public static class Rank {
		private int my_rank;
		private int study_power;
		/**
		 * all_rank is whatever order the reply gave; no sorting by study_power is done here.
		 */
		private List<StudentItem> all_rank;

		public int getMy_rank() {
			return my_rank;
		}

		public int getStudy_power() {
			return study_power;
		}

		public List<StudentItem> getAll_rank() {
			return all_rank;
		}
	}
}
