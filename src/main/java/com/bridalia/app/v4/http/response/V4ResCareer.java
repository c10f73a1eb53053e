/*
 * Wraps a career list response: the shared status fields from V4ResBase plus data.list of
 * V41Career items.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V41Career;
import java.util.List;

/**
 * 我的专业/推荐专业（/v4/getMyClass/ 等）：data.list
 */
public class V4ResCareer extends V4ResBase {

    /**
     * Null until set; callers reach the list through getData().getList(), so both levels need a
     * null check.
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

        private List<V41Career> list;

        public List<V41Career> getList() {
            return list;
        }

        public void setList(List<V41Career> list) {
            this.list = list;
        }
    }
}
