package com.bridalia.app.v2.entity.response;

import com.bridalia.app.v2.entity.AdItem;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import java.util.List;

/**
 * 精品课程列表(loadAd=1时带焦点图ad)
 */
public class ResponseCourseEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<ExcellentCourseItem> list;
		private List<AdItem> ad;

		public List<ExcellentCourseItem> getList() {
			return list;
		}

		public List<AdItem> getAd() {
			return ad;
		}
	}
}
