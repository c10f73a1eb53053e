package com.bridalia.app.v2.entity.response;

import java.util.List;

/**
 * 省市列表
 */
public class ResponseDivisionEntity extends ResponseBaseEntity {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Province> list;

		public List<Province> getList() {
			return list;
		}
	}

	public static class Province {
		private long id;
		private String province;
		private List<City> city_list;

		public long getId() {
			return id;
		}

		public String getProvince() {
			return province;
		}

		public List<City> getCity_list() {
			return city_list;
		}
	}

	public static class City {
		private long id;
		private String name;

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
