/*
 * Response wrapper whose data is one V4OneVOneMeetingInfo, which stays null until setData runs.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4OneVOneMeetingInfo;

/**
 * 一对一会议室信息
 */
public class V4ResOneVOneMeetingInfo extends V4ResBase {

    private V4OneVOneMeetingInfo data;

    public V4OneVOneMeetingInfo getData() {
        return data;
    }

    public void setData(V4OneVOneMeetingInfo data) {
        this.data = data;
    }
}
