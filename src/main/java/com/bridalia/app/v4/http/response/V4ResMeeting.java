/*
 * Wraps the class-meeting reply: the base status fields plus data, which holds a career_url string
 * alongside the V4Meeting list.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Meeting;
import java.util.List;

/**
 * 我的班会（/v4/getClassMeetingList/）：data.career_url与data.list
 */
public class V4ResMeeting extends V4ResBase {

    /**
     * Null until set; check it, then the list, before reading meetings.
     */
    private ListData data;

    public ListData getData() {
        return data;
    }

    public void setData(ListData data) {
        this.data = data;
    }

    /**
     * data：列表（及其附带字段）
     */
    public static class ListData {

        /**
         * Sits beside the list rather than on each meeting, so one address applies to the whole
         * reply.
         */
        private String career_url;

        private List<V4Meeting> list;

        public String getCareer_url() {
            return career_url;
        }

        public void setCareer_url(String career_url) {
            this.career_url = career_url;
        }

        public List<V4Meeting> getList() {
            return list;
        }

        public void setList(List<V4Meeting> list) {
            this.list = list;
        }
    }
}
