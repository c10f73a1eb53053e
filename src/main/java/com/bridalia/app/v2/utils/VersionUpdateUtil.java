/*
 * Formats an update prompt from a new version's number and its semicolon-separated list of
 * changes.
 */
package com.bridalia.app.v2.utils;

import com.bridalia.app.v2.entity.UpdateVersionEntity;

public class VersionUpdateUtil {
	public static String createUpdateLog(UpdateVersionEntity.NewVersion mNewVersion) {
		if (mNewVersion == null) {
			return null;
		}

		StringBuffer res = new StringBuffer();
		
		res.append("麦子攻城狮加班熬夜终于研制出了V"+mNewVersion.getVno() + "版本，具体修改如下：\n\n");

		// 每条修改说明以分号分隔，逐条编号
		String[] descs = mNewVersion.getDesc().split(";");
		int count = 1;
		for (String desc : descs) {
			res.append(""+count+"."+desc.trim() + "\n");
			++count;
		}

		res.append("\n现在更新吗？");

		return res.toString();
	}
}
