/*
 * Parses a career detail as desc plus stages. Each Stage holds an id, name, description and a list
 * of StageCourseItem. All fields are read-only and null or 0 when absent.
 */
package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.StageCourseItem;
import java.util.List;

/**
 * 职业详情 data{desc, stage[]}
 */
public class ResponseCareerDetailEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String desc;
		private List<Stage> stage;

		public String getDesc() {
			return desc;
		}

		public List<Stage> getStage() {
			return stage;
		}
	}

	public static class Stage {
		private long stage_id;
		private String stage_name;
		private String stage_desc;
		/**
		 * list is null when a stage arrives without courses.
		 */
		private List<StageCourseItem> list;

		public long getStage_id() {
			return stage_id;
		}

		public String getStage_name() {
			return stage_name;
		}

		public String getStage_desc() {
			return stage_desc;
		}

		public List<StageCourseItem> getList() {
			return list;
		}
	}
}
