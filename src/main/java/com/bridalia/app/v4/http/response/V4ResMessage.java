/*
 * Wraps the message list reply: the base status plus data.list of V4MessageItem.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4MessageItem;
import java.util.List;

/**
 * 消息列表（/v4/getMsgList/）：data.list
 */
public class V4ResMessage extends V4ResBase {

    /**
     * Null until set, like the list it contains; check both before iterating.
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

        private List<V4MessageItem> list;

        public List<V4MessageItem> getList() {
            return list;
        }

        public void setList(List<V4MessageItem> list) {
            this.list = list;
        }
    }
}
