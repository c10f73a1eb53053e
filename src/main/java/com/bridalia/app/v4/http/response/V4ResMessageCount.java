/*
 * Response wrapper whose data is a MsgCountData with four int counters and a list of
 * V4MessageItem. The wrapper adds only this data field to what V4ResBase provides.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4MessageItem;

import java.util.List;

public class V4ResMessageCount extends V4ResBase {

    private MsgCountData data;

    public MsgCountData getData() {
        return data;
    }

    public void setData(MsgCountData data) {
        this.data = data;
    }

    /**
     * Non-static inner class bound to an enclosing V4ResMessageCount. The list is null until set,
     * while the four counters read as 0 when never set.
     */
    public class MsgCountData {

        /**
         * The four counters are independent ints with no shown link to list or to each other. A
         * value of 0 can mean either a zero count or a counter that was never set.
         */
        private int class_num;
        private int study_num;
        private int system_num;
        private int comment_num;
        private List<V4MessageItem> list;

        public List<V4MessageItem> getList() {
            return list;
        }

        public void setList(List<V4MessageItem> list) {
            this.list = list;
        }

        public int getClass_num() {
            return class_num;
        }

        public void setClass_num(int class_num) {
            this.class_num = class_num;
        }

        public int getStudy_num() {
            return study_num;
        }

        public void setStudy_num(int study_num) {
            this.study_num = study_num;
        }

        public int getSystem_num() {
            return system_num;
        }

        public void setSystem_num(int system_num) {
            this.system_num = system_num;
        }

        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }
    }
}
