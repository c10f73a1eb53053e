/*
 * Wraps the direction-with-majors response: the base status plus data.list of V4Major, the same
 * element type as V4ResDirection.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Major;
import java.util.List;

/**
 * 专业方向及其下的专业（/v4/getDirectionCourse/）：data.list
 */
public class V4ResMajor extends V4ResBase {

    /**
     * Starts null; callers read getData().getList() and must handle either level being null.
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

        private List<V4Major> list;

        public List<V4Major> getList() {
            return list;
        }

        public void setList(List<V4Major> list) {
            this.list = list;
        }
    }
}
