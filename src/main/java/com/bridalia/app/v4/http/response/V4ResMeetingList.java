/*
 * Holds the live and booking list reply. Its data can carry a status plus either a V4Meeting list
 * or two V4Live lists, one for current and one for past one-to-one sessions.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Live;
import com.bridalia.app.v4.entity.V4Meeting;
import java.util.List;

/**
 * 直播/约课列表（/v4/getClassMeetingList/）：data.status为0表示未开通；有班会时为data.list，否则为一对一直播两组列表
 */
public class V4ResMeetingList extends V4ResBase {

    private MeetingListData data;

    public MeetingListData getData() {
        return data;
    }

    /**
     * data：班会列表或一对一直播（当前与历史）
     */
    public static class MeetingListData {

        /**
         * An int, so an absent status reads as 0, the same as the not-activated value in the class
         * comment.
         */
        private int status;

        private List<V4Meeting> list;

        /**
         * There are no setters. Any list the reply lacks stays null, so each list must be checked
         * on its own.
         */
        private List<V4Live> onevone_meeting_list;

        private List<V4Live> onevone_old_meeting_list;

        public int getStatus() {
            return status;
        }

        public List<V4Meeting> getList() {
            return list;
        }

        public List<V4Live> getOnevone_meeting_list() {
            return onevone_meeting_list;
        }

        public List<V4Live> getOnevone_old_meeting_list() {
            return onevone_old_meeting_list;
        }
    }
}
