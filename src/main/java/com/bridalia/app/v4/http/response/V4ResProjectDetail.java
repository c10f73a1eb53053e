/*
 * Serializable response wrapper whose data pairs one V4ProjectInfo with a list of V4ReplyList
 * entries. Both are null until their setters run.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4ProjectInfo;
import com.bridalia.app.v4.entity.V4ReplyList;

import java.io.Serializable;
import java.util.List;

public class V4ResProjectDetail extends V4ResBase implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class marked Serializable. Because of that, an instance carries a reference
     * to its enclosing V4ResProjectDetail, which is written along with it when serialized.
     */
    public class Data implements Serializable {

        private V4ProjectInfo project_info;
        private List<V4ReplyList> reply_list;

        public V4ProjectInfo getProject_info() {
            return project_info;
        }

        public void setProject_info(V4ProjectInfo project_info) {
            this.project_info = project_info;
        }

        public List<V4ReplyList> getReply_list() {
            return reply_list;
        }

        public void setReply_list(List<V4ReplyList> reply_list) {
            this.reply_list = reply_list;
        }
    }
}
