/*
 * Wraps the collection list response: the V4ResBase status fields plus data.list of V4Collection
 * entries.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Collection;
import java.util.List;

/**
 * 我的收藏（/v4/getMyCollection/）：data.list
 */
public class V4ResCollection extends V4ResBase {

    /**
     * Both data and its list start null, so each level must be checked before iterating; nothing
     * here substitutes an empty list.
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

        private List<V4Collection> list;

        public List<V4Collection> getList() {
            return list;
        }

        public void setList(List<V4Collection> list) {
            this.list = list;
        }
    }
}
