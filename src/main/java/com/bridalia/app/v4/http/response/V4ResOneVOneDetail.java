/*
 * Wraps the tutoring conversation reply: the base status plus data.list of V4OneVOneDetail
 * entries.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4OneVOneDetail;
import java.util.List;

/**
 * 一对一辅导对话（/v4/getOneVOneDetail/）：data.list
 */
public class V4ResOneVOneDetail extends V4ResBase {

    /**
     * Null until set; check data and then its list, since no empty default is provided.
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

        private List<V4OneVOneDetail> list;

        public List<V4OneVOneDetail> getList() {
            return list;
        }

        public void setList(List<V4OneVOneDetail> list) {
            this.list = list;
        }
    }
}
