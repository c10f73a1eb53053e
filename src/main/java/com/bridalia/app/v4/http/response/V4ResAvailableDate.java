/*
 * Models the bookable-time response as a tree: data holds max_num and a list of days, each day
 * holds a list of hours, and each hour holds a list of minutes flagged available or not. It
 * extends V4ResBase, so the caller should check success and code first; data stays null until it
 * is set. To find open slots, a caller walks getData().getDate_list(), then getHour_list(), then
 * getMinutes_list(), and keeps the minutes where isAvailable() is true.
 */
package com.bridalia.app.v4.http.response;

import java.util.List;

/**
 * 可预约时间（/v4/getAvailableDateList/）：data.max_num与日期→小时→分钟三级列表
 */
public class V4ResAvailableDate extends V4ResBase {

    private AvailableData data;

    public AvailableData getData() {
        return data;
    }

    public void setData(AvailableData data) {
        this.data = data;
    }

    /**
     * data：max_num、date_list
     */
    public static class AvailableData {

        /**
         * An int, so it reads as 0 when absent; this class does not check it against how many
         * slots are chosen.
         */
        private int max_num;

        private List<Date> date_list;

        public int getMax_num() {
            return max_num;
        }

        public void setMax_num(int max_num) {
            this.max_num = max_num;
        }

        public List<Date> getDate_list() {
            return date_list;
        }

        public void setDate_list(List<Date> date_list) {
            this.date_list = date_list;
        }
    }

    /**
     * 某天及其可选小时
     */
    public static class Date {

        /**
         * Day and hour are strings while minute is an int, so building a full time means combining
         * both kinds.
         */
        private String date;

        private List<Hour> hour_list;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<Hour> getHour_list() {
            return hour_list;
        }

        public void setHour_list(List<Hour> hour_list) {
            this.hour_list = hour_list;
        }
    }

    /**
     * 某小时及其分钟
     */
    public static class Hour {

        private String hour;

        private List<Minute> minutes_list;

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public List<Minute> getMinutes_list() {
            return minutes_list;
        }

        public void setMinutes_list(List<Minute> minutes_list) {
            this.minutes_list = minutes_list;
        }
    }

    /**
     * 分钟，available表示是否还可预约
     */
    public static class Minute {

        private int minute;

        /**
         * Defaults to false, so a minute whose flag never arrives counts as unavailable.
         */
        private boolean available;

        public int getMinute() {
            return minute;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }
    }
}
