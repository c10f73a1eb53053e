/*
 * Nests the update reply as data, then new_version, then version number, notes, download link and
 * a force flag. Each level is read through getters, and every field also has a setter.
 */
package com.bridalia.app.v2.entity;

import com.bridalia.app.v2.entity.response.ResponseBaseEntity;

/**
 * 检查更新的返回 data.new_version（Gson 读字段，fastjson 要 setter：V4DrawerIndexActivity 用 JSON.parseObject）
 */
public class UpdateVersionEntity extends ResponseBaseEntity {
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public void setData(DataEntity data) {
		this.data = data;
	}

	public static class DataEntity {
		private NewVersion new_version;

		public NewVersion getNew_version() {
			return new_version;
		}

		public void setNew_version(NewVersion new_version) {
			this.new_version = new_version;
		}
	}

	public static class NewVersion {
		/**
		 * vno is text; no version comparison is done here.
		 */
		private String vno;
		// 更新说明，以;分隔
		private String desc;
		private String down_url;
		/**
		 * is_force defaults to false when the reply leaves it out.
		 */
		private boolean is_force;

		public String getVno() {
			return vno;
		}

		/**
		 * With the ; separator, notes "a;b" yield two items.
		 */
		public String getDesc() {
			return desc;
		}

		public String getDown_url() {
			return down_url;
		}

		public boolean isIs_force() {
			return is_force;
		}

		public void setVno(String vno) {
			this.vno = vno;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setDown_url(String down_url) {
			this.down_url = down_url;
		}

		public void setIs_force(boolean is_force) {
			this.is_force = is_force;
		}
	}
}
