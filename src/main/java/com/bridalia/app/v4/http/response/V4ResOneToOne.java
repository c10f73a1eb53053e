/*
 * Wraps the tutoring list reply: the base status, plus data holding an int status and a V4OneToOne
 * list.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4OneToOne;
import java.util.List;

/**
 * 辅导列表（/v4/getOneVOneList/）：data.status为0表示未开通，data.list
 */
public class V4ResOneToOne extends V4ResBase {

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

        /**
         * A primitive int, so a reply without a status reads as 0, the same as the not-activated
         * value. The list may still be null in either case.
         */
        private int status;

        private List<V4OneToOne> list;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<V4OneToOne> getList() {
            return list;
        }

        public void setList(List<V4OneToOne> list) {
            this.list = list;
        }
    }
}
