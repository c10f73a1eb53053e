/*
 * Response wrapper whose data summarizes progress through a staged task map. It holds total and
 * done counts, knowledge and test-item counts, a rank, a class size, ids for the current and first
 * tasks, and a list of V4Stage. Every value is stored exactly as set, and none is computed from
 * the others. For example, setting total 10 and done 4 gives no derived ratio, so callers compute
 * any progress themselves, such as 4 out of 10 being 40 percent.
 */
package com.bridalia.app.v4.http.response;

import com.bridalia.app.v4.entity.V4Stage;

import java.util.List;

public class V4ResTaskMap extends V4ResBase {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class bound to an enclosing V4ResTaskMap. Ints and longs start at 0 and
     * booleans at false, except is_just_beginning. stage_list is null until set.
     */
    public class Data {

        /**
         * total and done are independent counters. Nothing here keeps done at or below total.
         */
        private int total;
        private int done;
        private String sclass_coding;
        private long current_task;
        private long class_id;
        private long the_first_task;
        private String careercourse_name;
        private boolean currenttask_need_share;
        private int lps_version;
        /**
         * The only field with an explicit default. A fresh Data reports true until
         * setIs_just_beginning(false) is called.
         */
        private boolean is_just_beginning = true;
        private List<V4Stage> stage_list;
        private boolean is_can_pay;
        private int rank_number;
        private int done_knowledge;
        private int done_test_item;
        private int class_students_count;
        /**
         * The toal_ spelling is part of the field and accessor names, so callers must use
         * getToal_test_item and getToal_knowledge as written.
         */
        private int toal_test_item;
        private int toal_knowledge;

        public int getToal_knowledge() {
            return toal_knowledge;
        }

        public void setToal_knowledge(int toal_knowledge) {
            this.toal_knowledge = toal_knowledge;
        }

        /**
         * Returns the same field as is_just_beginning(), so both readers always agree.
         */
        public boolean isIs_just_beginning() {
            return is_just_beginning;
        }

        public void setIs_just_beginning(boolean is_just_beginning) {
            this.is_just_beginning = is_just_beginning;
        }

        public int getToal_test_item() {
            return toal_test_item;
        }

        public void setToal_test_item(int toal_test_item) {
            this.toal_test_item = toal_test_item;
        }

        public int getClass_students_count() {
            return class_students_count;
        }

        public void setClass_students_count(int class_students_count) {
            this.class_students_count = class_students_count;
        }

        public int getDone_test_item() {
            return done_test_item;
        }

        public void setDone_test_item(int done_test_item) {
            this.done_test_item = done_test_item;
        }

        public int getRank_number() {
            return rank_number;
        }

        public void setRank_number(int rank_number) {
            this.rank_number = rank_number;
        }

        public int getDone_knowledge() {
            return done_knowledge;
        }

        public void setDone_knowledge(int done_knowledge) {
            this.done_knowledge = done_knowledge;
        }

        /**
         * Read via is_can_pay(), not a bean-style getter, while setIs_can_pay writes it.
         */
        public boolean is_can_pay() {
            return is_can_pay;
        }

        public void setIs_can_pay(boolean is_can_pay) {
            this.is_can_pay = is_can_pay;
        }

        public List<V4Stage> getStage_list() {
            return stage_list;
        }

        public void setStage_list(List<V4Stage> stage_list) {
            this.stage_list = stage_list;
        }

        public long getThe_first_task() {
            return the_first_task;
        }

        public void setThe_first_task(long the_first_task) {
            this.the_first_task = the_first_task;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getDone() {
            return done;
        }

        public void setDone(int done) {
            this.done = done;
        }

        public String getSclass_coding() {
            return sclass_coding;
        }

        public void setSclass_coding(String sclass_coding) {
            this.sclass_coding = sclass_coding;
        }

        public long getCurrent_task() {
            return current_task;
        }

        public void setCurrent_task(long current_task) {
            this.current_task = current_task;
        }

        public long getClass_id() {
            return class_id;
        }

        public void setClass_id(long class_id) {
            this.class_id = class_id;
        }

        public String getCareercourse_name() {
            return careercourse_name;
        }

        public void setCareercourse_name(String careercourse_name) {
            this.careercourse_name = careercourse_name;
        }

        /**
         * Second reader of is_just_beginning. It has no matching setter of the same style.
         */
        public boolean is_just_beginning() {
            return is_just_beginning;
        }

        public boolean isCurrenttask_need_share() {
            return currenttask_need_share;
        }

        public void setCurrenttask_need_share(boolean currenttask_need_share) {
            this.currenttask_need_share = currenttask_need_share;
        }

        public int getLps_version() {
            return lps_version;
        }

        public void setLps_version(int lps_version) {
            this.lps_version = lps_version;
        }
    }
}
