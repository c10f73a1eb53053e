package com.bridalia.app.v2.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 文本工具：格式校验、关键字高亮、换行替换
 */
public class MyTextUtils {

	public static boolean isEmail(String str) {
		return CheckUtil.isEmail(str);
	}

	public static boolean isPhoneNumber(String str) {
		return CheckUtil.isPhoneNumber(str);
	}

	/** null 或只有空白 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 把回车换行换成空格，null 返回空串 */
	public static String replaceEnter(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("\r\n|\r|\n", " ");
	}

	/** 把 text 中每处 key 标成 color 颜色 */
	public static SpannableString highlight(String text, String key, int color) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		if (text == null || key == null || key.length() == 0) {
			return span;
		}
		int start = text.indexOf(key);
		while (start >= 0) {
			span.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = text.indexOf(key, start + key.length());
		}
		return span;
	}
}
