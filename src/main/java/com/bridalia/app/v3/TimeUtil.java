/*
 * Text helpers for display: turning a "yyyy-MM-dd HH:mm:ss" timestamp into a relative age in
 * Chinese, and milliseconds into a clock-style duration.
 */
package com.bridalia.app.v3;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Picks the first bracket that the age fits: over 7 days gives the date only; over 1 day gives
     * whole days plus "days ago"; over 1 hour gives whole hours; over 10 minutes gives whole
     * minutes; anything else, including future times, gives "just now". E.g. 2.5 hours ago: clt
     * 9000000 / 3600000 = 2, so "2小时前". Unparsable input is returned unchanged.
     */
    public static String time2befor(String time) {

        String str = time;

        try {

            Date date = sdf.parse(time);
            long curTime = System.currentTimeMillis();
            long clt = curTime - date.getTime();// 毫秒差值

            if (clt > 604800000) {
                str = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } else if (clt > 86400000) {
                int day = (int) (clt / 86400000);
                str = day + "天前";
            } else if (clt > 3600000) {
                int hour = (int) (clt / 3600000);
                str = hour + "小时前";
            } else if (clt > 600000) {
                int min = (int) (clt / 60000);
                str = min + "分钟前";
            } else {
                str = "刚刚";
            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * E.g. 3723000 ms is 3723 s, giving sec 3, min 2, hours 1, so "01:02:03"; 59000 gives "00:59",
     * and -5000 gives "-00:05". Hours appear only when there is at least one full hour.
     */
    public static String millisToString(long millis) {

        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        // Locale.US keeps the digits ASCII whatever the device language.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        if (millis > 0) {
            time = (negative ? "-" : "") + format.format(hours) + ":"
                    + format.format(min) + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + format.format(min) + ":"
                    + format.format(sec);
        }
        return time;
    }
}
