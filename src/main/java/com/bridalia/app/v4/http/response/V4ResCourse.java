/*
 * Wraps the more-courses response: the V4ResBase status fields plus data.list of V4Course items,
 * which V4SearchResultItem can wrap.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Course;
import java.util.List;

/**
 * 更多课程（/v4/getMoreCourseList/）：data.list
 */
public class V4ResCourse extends V4ResBase {

    /**
     * Null when not set; read the list through getData().getList() after checking both levels for
     * null.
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

        private List<V4Course> list;

        public List<V4Course> getList() {
            return list;
        }

        public void setList(List<V4Course> list) {
            this.list = list;
        }
    }
}
