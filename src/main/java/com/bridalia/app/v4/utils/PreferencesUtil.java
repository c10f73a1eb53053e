/*
 * Stores and reads string values in a named private SharedPreferences file, one key per call.
 */
package com.bridalia.app.v4.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写SharedPreferences中的字符串（如播放进度文件VideoTimeUtil）
 */
public class PreferencesUtil {

    public static void record(Context context, String fileName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // apply updates memory at once and writes to disk in the background, so a get right after
        // it in the same process already sees the value.
        sp.edit().putString(key, value).apply();
    }

    /**
     * 没有记录时返回空字符串
     */
    public static String get(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
}
