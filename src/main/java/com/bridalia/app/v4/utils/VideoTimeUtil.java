/*
 * Stores one playback position per item in the preference file named by FILE_NAME, keyed by
 * item_id as text. It reads the value back either as a raw position or as an mm:ss label.
 */
package com.bridalia.app.v4.utils;

import android.content.Context;

public class VideoTimeUtil {
    private static final String FILE_NAME = "VideoTimeUtil";

    public static void setTime(Context conext, long item_id, long time) {
        PreferencesUtil.record(conext, FILE_NAME, item_id + "", time + "");
    }

    public static boolean isView(Context context, long item_id) {
        // Any stored value other than an empty string counts as viewed.
        return !"".equals(PreferencesUtil.get(context, FILE_NAME, item_id + ""));
    }

    public static String getTime(Context conext, long item_id) {
        if (isView(conext, item_id)) {
            // Treats the stored value as milliseconds. For 3725000, t is 3725 and the label shows
            // 62:05, because minutes are never folded into hours.
            long t = Long.valueOf(PreferencesUtil.get(conext, FILE_NAME, item_id + "")) / 1000;
            return " 观看至" + String.format("%02d", t / 60) + ":" + String.format("%02d", t % 60);
        }
        return "";
    }

    /**
     * Returns the stored value unchanged, or 0 when isView is false.
     */
    public static long getTimePostion(Context conext, long item_id) {
        if (isView(conext, item_id)) {
            return Long.valueOf(PreferencesUtil.get(conext, FILE_NAME, item_id + ""));
        }
        return 0;
    }
}
