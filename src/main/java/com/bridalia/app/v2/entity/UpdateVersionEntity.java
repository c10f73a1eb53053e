package com.bridalia.app.v2.entity;

import com.bridalia.app.v2.entity.response.ResponseBaseEntity;

/**
 * 检查更新的返回 data.new_version
 */
public class UpdateVersionEntity extends ResponseBaseEntity {
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		private NewVersion new_version;

		public NewVersion getNew_version() {
			return new_version;
		}
	}

	public static class NewVersion {
		private String vno;
		// 更新说明，以;分隔
		private String desc;
		private String down_url;
		private boolean is_force;

		public String getVno() {
			return vno;
		}

		public String getDesc() {
			return desc;
		}

		public String getDown_url() {
			return down_url;
		}

		public boolean isIs_force() {
			return is_force;
		}
	}
}
