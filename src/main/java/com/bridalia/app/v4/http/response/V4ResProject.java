/*
 * Response wrapper whose data is a single V4Project, null until set.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Project;

public class V4ResProject extends V4ResBase {

    private V4Project data;

    public V4Project getData() {
        return data;
    }

    public void setData(V4Project data) {
        this.data = data;
    }
}
