/*
 * Response wrapper whose data is one V4Account, null until setData is called.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Account;

public class V4ResLogin extends V4ResBase {

    private V4Account data;

    public V4Account getData() {
        return data;
    }

    public void setData(V4Account data) {
        this.data = data;
    }
}
