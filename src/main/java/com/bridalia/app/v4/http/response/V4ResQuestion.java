/*
 * Response wrapper whose data is a single V4Test, null until setData runs.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Test;

public class V4ResQuestion extends V4ResBase{

    private V4Test data;

    public V4Test getData() {
        return data;
    }

    public void setData(V4Test data) {
        this.data = data;
    }
}
