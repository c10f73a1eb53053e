/*
 * Serializable response wrapper whose data describes one task. It holds text fields, ids, flags
 * and counters, an optional V4Ad, a list of V4TaskVideoInfo and a list of V4TaskInfo items.
 * Nothing here derives one field from another, so values such as done_item and all_items_have_done
 * are kept only as they were set.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Ad;
import com.bridalia.app.v4.entity.V4TaskInfo;
import com.bridalia.app.v4.entity.V4TaskVideoInfo;

import java.io.Serializable;
import java.util.List;

public class V4ResTaskInfo extends V4ResBase implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class implementing Serializable, so it holds, and serializes with, a
     * reference to the enclosing V4ResTaskInfo. Object fields start null, ints and longs 0, and
     * booleans false.
     */
    public class Data implements Serializable {

        /**
         * current_item and task_unlocked are held as Strings, not numbers or booleans, so
         * comparisons need string handling.
         */
        private String current_item;
        private String task_unlocked;
        private String stage_name;
        private long stagetask_id;
        /**
         * Read through is_can_pay() rather than a bean-style isIs_can_pay(), while writing goes
         * through setIs_can_pay.
         */
        private boolean is_can_pay;
        private String img_url;
        private String task_name;
        private long class_id;
        /**
         * Stored independently of done_item and item_list, so it can disagree with them if only
         * some setters are called.
         */
        private boolean all_items_have_done;

        /**
         * Single V4Ad that stays null when never set, so callers must check it before use.
         */
        private V4Ad ad;

        private List<V4TaskVideoInfo> task_video_list;
        private List<V4TaskInfo> item_list;
        private boolean to_be_share;
        private int class_type;
        /**
         * done_item is 0 until setDone_item runs. No bound against item_list's size is kept here.
         */
        private int done_item;

        public List<V4TaskInfo> getItem_list() {
            return item_list;
        }

        public void setItem_list(List<V4TaskInfo> item_list) {
            this.item_list = item_list;
        }

        public boolean isTo_be_share() {
            return to_be_share;
        }

        public void setTo_be_share(boolean to_be_share) {
            this.to_be_share = to_be_share;
        }

        public int getClass_type() {
            return class_type;
        }

        public void setClass_type(int class_type) {
            this.class_type = class_type;
        }

        public boolean isAll_items_have_done() {
            return all_items_have_done;
        }

        public void setAll_items_have_done(boolean all_items_have_done) {
            this.all_items_have_done = all_items_have_done;
        }

        public String getStage_name() {
            return stage_name;
        }

        public void setStage_name(String stage_name) {
            this.stage_name = stage_name;
        }

        public long getStagetask_id() {
            return stagetask_id;
        }

        public void setStagetask_id(long stagetask_id) {
            this.stagetask_id = stagetask_id;
        }

        public long getClass_id() {
            return class_id;
        }

        public void setClass_id(long class_id) {
            this.class_id = class_id;
        }

        public String getCurrent_item() {
            return current_item;
        }

        public void setCurrent_item(String current_item) {
            this.current_item = current_item;
        }

        public String getTask_unlocked() {
            return task_unlocked;
        }

        public void setTask_unlocked(String task_unlocked) {
            this.task_unlocked = task_unlocked;
        }

        public String getTask_name() {
            return task_name;
        }

        public void setTask_name(String task_name) {
            this.task_name = task_name;
        }

        public void setDone_item(int done_item) {
            this.done_item = done_item;
        }

        public int getDone_item() {
            return done_item;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public V4Ad getAd() {
            return ad;
        }

        public void setAd(V4Ad ad) {
            this.ad = ad;
        }

        /**
         * Nonstandard getter name. Code that finds getters by the get or is prefix would not pair
         * this method with is_can_pay.
         */
        public boolean is_can_pay() {
            return is_can_pay;
        }

        public void setIs_can_pay(boolean is_can_pay) {
            this.is_can_pay = is_can_pay;
        }

        public List<V4TaskVideoInfo> getTask_video_list() {
            return task_video_list;
        }

        public void setTask_video_list(List<V4TaskVideoInfo> task_video_list) {
            this.task_video_list = task_video_list;
        }
    }
}
