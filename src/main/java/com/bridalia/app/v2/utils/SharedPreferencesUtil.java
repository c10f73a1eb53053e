package com.bridalia.app.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全应用共用一个配置文件；值的类型由传入的值（或默认值）决定：String、Integer、Boolean、Float、Long
 */
public class SharedPreferencesUtil {

	public static final String FILE_NAME = "bridalia_config";

	private static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存：null 删除该键
	 */
	public static void setParam(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}

	/**
	 * 读取：按默认值的类型取值，没有该键时返回默认值
	 */
	public static Object getParam(Context context, String key, Object defaultValue) {
		SharedPreferences sp = getPrefs(context);
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}
}
