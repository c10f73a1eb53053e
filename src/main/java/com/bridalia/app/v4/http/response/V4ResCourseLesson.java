/*
 * Response wrapper whose data is a single V4Course, null until setData runs.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Course;

public class V4ResCourseLesson extends V4ResBase{
    private V4Course data;

    public V4Course getData() {
        return data;
    }

    public void setData(V4Course data) {
        this.data = data;
    }
}
