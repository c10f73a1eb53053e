/*
 * Response wrapper whose data carries three lists of V4User (fans_list, follow_list, friend_list)
 * next to whatever V4ResBase supplies. Each list is null until its setter runs.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4User;

import java.util.List;

public class V4ResContact extends V4ResBase {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class tied to an enclosing V4ResContact. Its setters store the given list
     * reference as is.
     */
    public class Data {
        private List<V4User> fans_list;
        private List<V4User> follow_list;
        private List<V4User> friend_list;

        public List<V4User> getFriend_list() {
            return friend_list;
        }

        public void setFriend_list(List<V4User> friend_list) {
            this.friend_list = friend_list;
        }

        public List<V4User> getFollow_list() {
            return follow_list;
        }

        public void setFollow_list(List<V4User> follow_list) {
            this.follow_list = follow_list;
        }

        public List<V4User> getFans_list() {
            return fans_list;
        }

        public void setFans_list(List<V4User> fans_list) {
            this.fans_list = fans_list;
        }
    }
}
