/*
 * Models the detail of a one-to-one live session. Data carries both participants, the scheduled
 * time as separate pieces, a status code, an optional Evaluate with a score and comment, and the
 * room number and token used for joining. Every field is a plain value with a getter and setter
 * and no checks, so the caller must interpret status and combine the time strings.
 */
package com.bridalia.app.v4.http.response;

/**
 * 一对一直播详情（/v4/detailForMeeting/）；status 0等待 1直播中 2已取消 3/4已结束
 */
public class V4ResMeetingDetail extends V4ResBase {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * data：老师、学生、时间、状态、评价、问题(HTML)、房间号与口令
     */
    public static class Data {

        private String teacher_avatar;

        private String teacher_name;

        private String student_avatar;

        private String student_name;

        /**
         * The time is split across datetime, week_time, start_time and end_time as separate
         * strings. Nothing here joins or parses them, so a display such as a date followed by a
         * start-to-end range has to be built by the caller.
         */
        private String datetime;

        private String week_time;

        private String start_time;

        private String end_time;

        /**
         * Kept apart from the scheduled times; it is just another string and is not compared with
         * them here.
         */
        private String create_time;

        /**
         * Held as HTML text, so it needs rendering rather than plain display.
         */
        private String question;

        /**
         * A primitive int, so a missing value reads as 0, which the class comment lists as
         * waiting. A caller cannot tell an absent status from a real 0.
         */
        private int status;

        /**
         * Stays null when no evaluation was set, so check it before reading the score or comment.
         */
        private Evaluate evaluate;

        /**
         * The room number and token are stored side by side as strings; nothing here ties them
         * together or checks them.
         */
        private String room_number;

        private String token;

        public String getTeacher_avatar() {
            return teacher_avatar;
        }

        public void setTeacher_avatar(String teacher_avatar) {
            this.teacher_avatar = teacher_avatar;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public String getStudent_avatar() {
            return student_avatar;
        }

        public void setStudent_avatar(String student_avatar) {
            this.student_avatar = student_avatar;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getWeek_time() {
            return week_time;
        }

        public void setWeek_time(String week_time) {
            this.week_time = week_time;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Evaluate getEvaluate() {
            return evaluate;
        }

        public void setEvaluate(Evaluate evaluate) {
            this.evaluate = evaluate;
        }

        public String getRoom_number() {
            return room_number;
        }

        public void setRoom_number(String room_number) {
            this.room_number = room_number;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * 评价：分数与内容
     */
    public static class Evaluate {

        /**
         * An int that defaults to 0, so an evaluation without a score reads as 0; no range is
         * enforced.
         */
        private int score;

        private String comment;

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }
}
