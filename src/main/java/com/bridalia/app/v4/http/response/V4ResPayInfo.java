/*
 * Response wrapper whose data is a single V4PayInfo, null until setData runs.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4PayInfo;

/**
 * 课程支付信息
 */
public class V4ResPayInfo extends V4ResBase {

    private V4PayInfo data;

    public V4PayInfo getData() {
        return data;
    }

    public void setData(V4PayInfo data) {
        this.data = data;
    }

}
