/*
 * Wraps the hot-search response: the base status fields plus data.list of V4HisHotSearch terms.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4HisHotSearch;
import java.util.List;

/**
 * 热门搜索（/v4/getHotSearch/）：data.list
 */
public class V4ResHotSearch extends V4ResBase {

    /**
     * Null by default, as is the list inside it; check both before showing terms, since no empty
     * list is substituted.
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

        private List<V4HisHotSearch> list;

        public List<V4HisHotSearch> getList() {
            return list;
        }

        public void setList(List<V4HisHotSearch> list) {
            this.list = list;
        }
    }
}
