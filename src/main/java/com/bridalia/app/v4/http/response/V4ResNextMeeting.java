/*
 * Carries the booking reply, whose data holds the booked time as a V4NextMeeting; data stays null
 * until it is set.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4NextMeeting;

/**
 * 预约一对一直播（/v4/submitOneVOneMeeting/）：data为预约到的时间
 */
public class V4ResNextMeeting extends V4ResBase {

    private V4NextMeeting data;

    public V4NextMeeting getData() {
        return data;
    }

    public void setData(V4NextMeeting data) {
        this.data = data;
    }
}
