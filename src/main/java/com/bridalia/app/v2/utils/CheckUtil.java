package com.bridalia.app.v2.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class CheckUtil {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern NUMBER = Pattern.compile("^\\d+$");

	/** 11 位手机号，以 1 开头，第二位 3-9 */
	public static boolean isPhoneNumber(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/** 非空且全是数字 */
	public static boolean isAllNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}
}
