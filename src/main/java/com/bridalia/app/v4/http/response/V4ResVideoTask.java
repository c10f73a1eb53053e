/*
 * Response wrapper whose data is one V4Video, null until setData runs.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Video;

public class V4ResVideoTask extends V4ResBase {

    private V4Video data;

    public V4Video getData() {
        return data;
    }

    public void setData(V4Video data) {
        this.data = data;
    }
}
