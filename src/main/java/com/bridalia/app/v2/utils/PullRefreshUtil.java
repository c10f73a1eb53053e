package com.bridalia.app.v2.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新的“最后更新时间”文字
 */
public class PullRefreshUtil {

	/** 毫秒时间转为 "MM-dd HH:mm"；0 表示从未更新，返回空串 */
	public static String formatDateTime(long time) {
		if (time == 0) {
			return "";
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
