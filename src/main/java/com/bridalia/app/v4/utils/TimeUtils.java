/*
 * Converts between second-based timestamp strings and formatted dates, and measures distances from
 * now. Timestamps arrive as decimal strings of seconds and become milliseconds by appending three
 * zeros. Formatting and day boundaries use the device's default time zone.
 */
package com.bridalia.app.v4.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    // 日期格式的时间
    public static String FormatTime(Context mContext, String time, String format) {
        String new_time = "";
        if (TextUtils.isEmpty(time)) {
            // Empty or null input gives an empty string. A non-numeric time or an invalid pattern
            // also ends as "" through the catch.
            return new_time;
        } else {
            // 秒级时间戳转为毫秒
            new_time = time + "000";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                // For example, "1500000000" becomes 1500000000000 ms.
                Long lcc_time = new Long(new_time);
                String re_StrTime = sdf.format(lcc_time);
                return re_StrTime;
            } catch (Exception e) {
                return "";
            }
        }
    }
    /**
     * Formats the current time with the given pattern in the default locale and time zone; an
     * invalid pattern throws.
     */
    public static String getNowTime(String format) {
        String new_time = String.valueOf(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Long lcc_time = new Long(new_time);
        String re_StrTime = sdf.format(lcc_time);
        return re_StrTime;
    }

    /**
     * Counts whole calendar days from today to the target, positive for future days. Empty input
     * gives -1, the same value as a target on the previous day. A non-numeric string throws
     * NumberFormatException.
     */
    public static int getGapCount(String tDate) {
        if (TextUtils.isEmpty(tDate)) {
            return -1;
        } else {
            String format_tdate = tDate + "000";
            Date targetDate = new Date(Long.valueOf(format_tdate));
            Date nowDate = new Date(System.currentTimeMillis());
            return getGapCount(nowDate, targetDate);
        }
    }

    /**
     * Minutes from now to the target, as computed by the private overload; empty input gives -1.
     */
    public static int getGapMinCount(String tDate) {
        if (TextUtils.isEmpty(tDate)) {
            return -1;
        } else {
            String format_tdate = tDate + "000";
            Date targetDate = new Date(Long.valueOf(format_tdate));
            Date nowDate = new Date(System.currentTimeMillis());
            return getGapMinCount(nowDate, targetDate);
        }
    }

    /**
     * 传入指定时间，判断是否在当前时间之前
     */
    public static boolean isInThisTime(String tDate) {
        if (TextUtils.isEmpty(tDate)) {
            return false;
        } else {
            String format_tdate = tDate + "000";
            Long targetDate = Long.valueOf(format_tdate);
            Long nowDate = System.currentTimeMillis();
            Long gap = targetDate - nowDate;
            // A target strictly earlier than now returns true; one equal to the current
            // millisecond returns false.
            if (gap < 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    // 两个日期各自取当天零点后的相差天数
    private static int getGapCount(Date startDate, Date endDate) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        // Both dates are first cut to local midnight, so the time of day does not count: 23:59 and
        // 00:01 on the next day are one day apart.
        int count = (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (24 * 60 * 60 * 1000));
        return count;
    }

    private static int getGapMinCount(Date startDate, Date endDate) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        // Uses the raw dates, not the truncated calendars. Division truncates toward zero before
        // adding 1, so a target 90 s ahead gives 2, 30 s behind gives 1, and 90 s behind gives 0.
        int count = (int) ((endDate.getTime() - startDate.getTime()) / (60 * 1000) + 1);
        return count;
    }

    /**
     * Parses timestr with the pattern in the default time zone and returns whole seconds as a
     * string, or null when parsing fails.
     */
    public static String data2Timestamp(String timestr, String format) {
        SimpleDateFormat sdr = new SimpleDateFormat(format, Locale.CHINA);
        Date date;
        String times = null;
        try {
            date = sdr.parse(timestr);
            long l = date.getTime();
            String stf = String.valueOf(l);
            times = String.valueOf(l / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }
}
