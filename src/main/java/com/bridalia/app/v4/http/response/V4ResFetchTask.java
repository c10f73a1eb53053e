/*
 * Holds the reply to taking a task: the base status fields plus the task name, the expected time
 * and the knowledge points.
 */
package com.bridalia.app.v4.http.response;

import java.util.List;

/**
 * 领取任务（/v4/fetchTask/）：data为任务名、预计用时、知识点
 */
public class V4ResFetchTask extends V4ResBase {

    /**
     * There are no setters, so nothing in this class assigns data or its fields; each stays null
     * unless it is filled from outside.
     */
    private FetchData data;

    public FetchData getData() {
        return data;
    }

    /**
     * data：task_name、expect_time、knowledges
     */
    public static class FetchData {

        private String task_name;

        private String expect_time;

        /**
         * A plain list of strings. expect_time is text too, so any numeric use needs parsing by
         * the caller.
         */
        private List<String> knowledges;

        public String getTask_name() {
            return task_name;
        }

        public String getExpect_time() {
            return expect_time;
        }

        public List<String> getKnowledges() {
            return knowledges;
        }
    }
}
