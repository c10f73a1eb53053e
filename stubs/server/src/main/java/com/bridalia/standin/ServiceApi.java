/*
 * Stand-in for the app's server: services around study. One-to-one tutoring threads (questions,
 * project threads, replies), image uploads, class meetings, bookable one-to-one live sessions
 * (available times, booking, detail, rating, cancelling), messages and feedback.
 */
package com.bridalia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.bridalia.standin.Store.arr;
import static com.bridalia.standin.Store.b;
import static com.bridalia.standin.Store.fail;
import static com.bridalia.standin.Store.l;
import static com.bridalia.standin.Store.obj;
import static com.bridalia.standin.Store.s;

class ServiceApi {

    static final String TIME = "yyyy/MM/dd HH:mm:ss";

    static void register(Map<String, StandInServer.Api> routes) {
        routes.put("/v4/getOneVOneList", ServiceApi::threads);
        routes.put("/v4/getOneVOneDetail", ServiceApi::threadDetail);
        routes.put("/v4/replyOneVOneService", ServiceApi::replyThread);
        routes.put("/v4/createQuestionService", ServiceApi::createQuestion);
        routes.put("/v4/uploadImages", ServiceApi::uploadImages);
        routes.put("/v4/getClassMeetingList", ServiceApi::meetingList);
        routes.put("/v4/getAvailableDateList", ServiceApi::availableDates);
        routes.put("/v4/submitOneVOneMeeting", ServiceApi::book);
        routes.put("/v4/detailForMeeting", ServiceApi::meetingDetail);
        routes.put("/v4/evaluateMeeting", ServiceApi::evaluate);
        routes.put("/v4/cancelMeeting", ServiceApi::cancel);
        routes.put("/v4/getOneVOneMeeting", ServiceApi::upcoming);
        routes.put("/v4/verifyMeetingAvailable", ServiceApi::verifyAvailable);
        routes.put("/v4/getMsgList", ServiceApi::messages);
        routes.put("/v4/getMsgCount", ServiceApi::messageCount);
        routes.put("/v4/getFeedbackCategory", r -> obj("list", r.store.seed.get("feedback_categories")));
        routes.put("/v4/submitFeedback", ServiceApi::feedback);
    }

    // ---------------- 一对一辅导帖 ----------------

    /** 回复的作者：user_type "3" 为老师，"1" 为学员 */
    static JsonObject author(Store st, JsonObject reply) {
        if (s(reply, "user_type").equals("3")) {
            JsonObject t = st.teachers.get(l(reply, "teacher_id"));
            return obj("name", s(t, "teacher_name"), "avatar", s(t, "teacher_avatar"));
        }
        JsonObject a = st.account(l(reply, "user_id"));
        return obj("name", s(a, "nick_name"), "avatar", s(a, "avatar"));
    }

    static JsonArray replies(Store st, JsonObject thread) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(thread, "replies")) {
            JsonObject who = author(st, e.getAsJsonObject());
            out.add(obj("name", s(who, "name"), "avatar", s(who, "avatar"), "content", s(e, "content"),
                    "create_time", Store.fmt(l(e, "at"), TIME), "user_type", s(e, "user_type"), "source", ""));
        }
        return out;
    }

    static long lastActivity(JsonObject thread) {
        JsonArray reps = arr(thread, "replies");
        return reps.size() == 0 ? l(thread, "at") : l(reps.get(reps.size() - 1), "at");
    }

    /** 辅导只对报了名（付费）且 lps_version 为 4 的专业开放 */
    static boolean tutoring(Store st, long uid, JsonObject career) {
        return l(career, "lps_version") == 4 && LearnApi.paid(st, uid, l(career, "career_id"));
    }

    private static Object threads(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject career = st.careerOf(r.s("career_id"));
        List<JsonObject> mine = st.all("services", "user_id", uid, "career_id", l(career, "career_id"));
        mine.sort(Comparator.comparingLong(ServiceApi::lastActivity).reversed());
        JsonArray list = new JsonArray();
        JsonObject a = st.account(uid);
        for (JsonObject t : LearnApi.page(mine, r, 20)) {
            JsonArray reps = arr(t, "replies");
            JsonObject last = reps.size() == 0 ? null : reps.get(reps.size() - 1).getAsJsonObject();
            JsonObject item = obj("service_id", String.valueOf(l(t, "service_id")), "service_type", s(t, "service_type"),
                    "name", s(a, "nick_name"), "avatar", s(a, "avatar"), "content", s(t, "content"),
                    "create_time", Store.fmt(l(t, "at"), TIME), "source", s(t, "source"), "user_type", "1",
                    "is_new", last != null && s(last, "user_type").equals("3") && l(last, "at") > l(t, "viewed_at") ? "1" : "0");
            if (last != null) {
                JsonObject who = author(st, last);
                item.add("reply_item", obj("avatar", s(who, "avatar"), "name", s(who, "name"),
                        "time", Store.fmt(l(last, "at"), "MM-dd HH:mm")));
            }
            if (s(t, "service_type").equals("2")) {
                JsonObject rec = LearnApi.projectRec(st, uid, l(t, "stage_task_id"), l(t, "item_id"));
                String status = rec == null ? "0" : s(rec, "status");
                item.add("project_item", obj("project_name",
                        s(st.projects.get(l(st.items.get(l(t, "item_id")), "project_id")), "project_name"),
                        "is_task", true, "project_status", Math.max(0, Integer.parseInt(status)),
                        "score", rec == null ? "" : s(rec, "score")));
            }
            list.add(item);
        }
        return obj("status", tutoring(st, uid, career) ? 1 : 0, "list", list);
    }

    private static JsonObject thread(StandInServer.Req r, long uid) {
        JsonObject t = r.store.find("services", "service_id", r.l("coach_id"), "user_id", uid);
        if (t == null) throw fail("辅导记录不存在");
        return t;
    }

    /** 第一页先是提问本身，再是回复；每页 10 条；看过即清掉新回复标记 */
    private static Object threadDetail(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject t = thread(r, uid);
        JsonObject a = st.account(uid);
        List<JsonObject> all = new ArrayList<>();
        all.add(obj("name", s(a, "nick_name"), "avatar", s(a, "avatar"), "content", s(t, "content"),
                "create_time", Store.fmt(l(t, "at"), TIME), "source", s(t, "source"), "user_type", "1"));
        for (JsonElement e : replies(st, t)) all.add(e.getAsJsonObject());
        t.addProperty("viewed_at", System.currentTimeMillis());
        return obj("list", LearnApi.page(all, r, 10));
    }

    private static Object replyThread(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject t = thread(r, uid);
        String comment = r.need("comment", "请输入内容");
        arr(t, "replies").add(obj("user_id", uid, "user_type", "1", "content", comment, "at", System.currentTimeMillis()));
        if (s(t, "service_type").equals("2")) {
            LearnApi.submitted(st, uid, st.tasks.get(l(t, "stage_task_id")), st.items.get(l(t, "item_id")), "1");
        }
        return new Store.Ok("回复成功", null);
    }

    private static Object createQuestion(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject career = questionCareer(st, r);
        String question = r.need("question", "请输入问题");
        if (question.replaceAll("<[^>]*>", "").trim().isEmpty() && !question.contains("<img")) throw fail("请输入问题");
        long id = st.nextId("services", "service_id", 0);
        st.st("services").add(obj("service_id", id, "service_type", "1", "user_id", uid, "career_id", l(career, "career_id"),
                "content", question, "source", r.has("source") ? r.s("source") : "",
                "source_location", r.has("source_location") ? r.s("source_location") : "",
                "source_type", r.has("source_type") ? r.s("source_type") : "10",
                "at", System.currentTimeMillis(), "replies", new JsonArray()));
        st.message(uid, 2, "学习提醒", "", "你的问题已提交，老师会尽快回复");
        return new Store.Ok("提问成功", obj("service_id", String.valueOf(id)));
    }

    /**
     * 播放页提问时 career_id 传的是课程 id（source_type 11），这时由 source_location 的
     * {"lps":[class_id, stage_task_id, ...]} 或该课程所在的专业找出专业。
     */
    private static JsonObject questionCareer(Store st, StandInServer.Req r) {
        JsonObject career = st.careers.get(r.l("career_id"));
        if (career != null) return career;
        try {
            JsonArray lps = com.google.gson.JsonParser.parseString(r.s("source_location")).getAsJsonObject().getAsJsonArray("lps");
            career = st.taskCareer.get(lps.get(1).getAsLong());
        } catch (RuntimeException ignored) {
            // 没有任务位置，按课程找
        }
        for (JsonObject t : st.tasks.values()) {
            if (career != null) break;
            for (JsonElement it : arr(t, "items")) {
                if (s(it, "type").equals("LESSON") && l(st.lessonCourse.get(l(it, "lesson_id")), "course_id") == r.l("career_id")) {
                    career = st.taskCareer.get(l(t, "stage_task_id"));
                }
            }
        }
        if (career == null) throw fail("课程不存在");
        return career;
    }

    /** 每个文件字段存成一张图，data.images 是 {字段名: 图片地址} 的 JSON 字符串 */
    private static Object uploadImages(StandInServer.Req r) {
        r.user();
        if (r.files.isEmpty()) throw fail("没有收到图片");
        JsonObject urls = new JsonObject();
        List<String> names = new ArrayList<>(r.files.keySet());
        names.sort(Comparator.naturalOrder());
        for (String field : names) urls.addProperty(field, saveImage(r, field));
        return new Store.Ok("上传成功", obj("images", urls.toString()));
    }

    /** 把一个文件字段存成图片，返回服务器送回它的地址（/uploads/images/...） */
    static String saveImage(StandInServer.Req r, String field) {
        String ext = r.fileNames.get(field).toLowerCase().endsWith(".png") ? ".png" : ".jpg";
        String file = "u" + (r.store.uploads.size() + 1) + ext;
        r.store.uploads.put(file, r.files.get(field));
        return "http://" + r.host + "/uploads/images/" + file;
    }

    // ---------------- 班会 ----------------

    /** 班会状态：0 未开始，2 进行中，1 已结束 */
    static JsonObject classMeetingJson(Store st, JsonObject m, String nick) {
        long start = l(m, "at"), end = start + l(m, "minutes") * 60_000L, now = System.currentTimeMillis();
        return obj("d_week", Store.week(start), "d_date", Store.fmt(start, "MM-dd"),
                "d_time", Store.fmt(start, "HH:mm") + "-" + Store.fmt(end, "HH:mm"), "datetime", Store.fmt(start, "yyyy-MM-dd"),
                "content", s(m, "content"), "nick_name", nick.isEmpty() ? s(m, "title") : nick,
                "room_number", s(m, "room_number"), "token", s(m, "token"),
                "status", now < start ? 0 : now < end ? 2 : 1);
    }

    private static List<JsonObject> classMeetings(Store st, long classId) {
        List<JsonObject> list = st.all("class_meetings", "class_id", classId);
        list.sort(Comparator.comparingLong((JsonObject m) -> l(m, "at")).reversed());
        return list;
    }

    /**
     * 带 ccourse_id：lps_version 4 的专业给一对一约课（onevone_meeting_list 进行中/待上课，
     * onevone_old_meeting_list 已取消/已结束，分页），其余专业给本班班会 list。
     * 不带参数（我的班会）：所有所在班级的班会和第一个专业的介绍地址。
     */
    private static Object meetingList(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        if (!r.has("ccourse_id")) {
            List<JsonObject> all = new ArrayList<>();
            String url = "";
            for (JsonObject en : st.all("enrollments", "user_id", uid)) {
                JsonObject c = st.careers.get(l(en, "career_id"));
                if (url.isEmpty()) url = s(c, "career_url");
                all.addAll(classMeetings(st, l(c.getAsJsonObject("class"), "class_id")));
            }
            all.sort(Comparator.comparingLong((JsonObject m) -> l(m, "at")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject m : all) list.add(classMeetingJson(st, m, ""));
            return obj("career_url", url, "list", list);
        }
        JsonObject career = st.careerOf(r.s("ccourse_id"));
        long cid = l(career, "career_id");
        if (l(career, "lps_version") == 4) {
            List<JsonObject> now = new ArrayList<>(), old = new ArrayList<>();
            for (JsonObject m : st.all("meetings", "user_id", uid, "career_id", cid)) {
                (meetingStatus(m) <= 1 ? now : old).add(m);
            }
            now.sort(Comparator.comparingLong(m -> l(m, "at")));
            old.sort(Comparator.comparingLong((JsonObject m) -> l(m, "at")).reversed());
            JsonArray a = new JsonArray(), b = new JsonArray();
            for (JsonObject m : now) a.add(liveJson(st, m));
            for (JsonObject m : LearnApi.page(old, r, 10)) b.add(liveJson(st, m));
            return obj("status", LearnApi.paid(st, uid, cid) ? 1 : 0, "onevone_meeting_list", a, "onevone_old_meeting_list", b);
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : LearnApi.page(classMeetings(st, l(career.getAsJsonObject("class"), "class_id")), r, 10)) {
            list.add(classMeetingJson(st, m, ""));
        }
        return obj("status", st.enrollment(uid, cid) != null ? 1 : 0, "list", list);
    }

    // ---------------- 一对一约课 ----------------

    /** 0 待上课，1 上课中，2 已取消，3 已结束未评价，4 已评价 */
    static int meetingStatus(JsonObject m) {
        long now = System.currentTimeMillis(), start = l(m, "at"), end = start + l(m, "minutes") * 60_000L;
        if (b(m, "cancelled")) return 2;
        if (now < start) return 0;
        if (now < end) return 1;
        return m.has("evaluate") ? 4 : 3;
    }

    static JsonObject liveJson(Store st, JsonObject m) {
        JsonObject t = st.teachers.get(l(m, "teacher_id"));
        long start = l(m, "at");
        return obj("id", String.valueOf(l(m, "meeting_id")), "avatar", s(t, "teacher_avatar"), "teacher_name", s(t, "teacher_name"),
                "datetime", Store.fmt(start, "yyyy-MM-dd"), "week_time", Store.week(start),
                "start_time", Store.fmt(start, "HH:mm"), "end_time", Store.fmt(start + l(m, "minutes") * 60_000L, "HH:mm"),
                "status", meetingStatus(m));
    }

    private static JsonObject booking(Store st, JsonObject career) {
        JsonObject bk = career.getAsJsonObject("booking");
        if (bk == null) throw fail("该专业没有一对一直播");
        return bk;
    }

    private static boolean taken(Store st, long teacherId, long at) {
        for (JsonObject m : st.all("meetings", "teacher_id", teacherId)) {
            if (l(m, "at") == at && !b(m, "cancelled")) return true;
        }
        return false;
    }

    private static long epoch(LocalDate day, int hour, int minute) {
        return LocalDateTime.of(day, java.time.LocalTime.of(hour, minute)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** 从今天起 days 天，每天按种子里的时段列出；已过去或一小时内的时段不列，已被约的标为不可约 */
    private static Object availableDates(StandInServer.Req r) {
        Store st = r.store;
        r.user();
        JsonObject career = st.careerOf(r.s("ccourse_id"));
        JsonObject bk = booking(st, career);
        long earliest = System.currentTimeMillis() + 3_600_000L;
        JsonArray dates = new JsonArray();
        for (int d = 0; d < l(bk, "days"); d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            JsonArray hours = new JsonArray();
            for (JsonElement slot : arr(bk, "slots")) {
                JsonArray minutes = new JsonArray();
                int hour = (int) l(slot, "hour");
                for (JsonElement mi : arr(slot.getAsJsonObject(), "minutes")) {
                    long at = epoch(day, hour, mi.getAsInt());
                    if (at < earliest) continue;
                    minutes.add(obj("minute", mi.getAsInt(), "available", !taken(st, l(bk, "teacher_id"), at)));
                }
                if (minutes.size() > 0) hours.add(obj("hour", String.valueOf(hour), "minutes_list", minutes));
            }
            if (hours.size() > 0) dates.add(obj("date", day.toString(), "hour_list", hours));
        }
        return obj("max_num", l(bk, "max_num"), "date_list", dates);
    }

    /** start_time 形如 "2016-06-12 19:0"（时、分不补零） */
    private static Object book(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject career = st.careerOf(r.s("ccourse_id"));
        JsonObject bk = booking(st, career);
        long cid = l(career, "career_id");
        if (!LearnApi.paid(st, uid, cid)) throw fail("报名后才能预约一对一直播");
        String question = r.need("question", "请输入问题");
        if (question.replaceAll("<[^>]*>", "").trim().length() < 15) throw fail("问题长度必须大于15字");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{4}-\\d{2}-\\d{2}) (\\d{1,2}):(\\d{1,2})")
                .matcher(r.need("start_time", "请选择时间"));
        if (!m.matches()) throw fail("时间格式错误");
        int hour = Integer.parseInt(m.group(2)), minute = Integer.parseInt(m.group(3));
        boolean offered = false;
        for (JsonElement slot : arr(bk, "slots")) {
            if (l(slot, "hour") != hour) continue;
            for (JsonElement mi : arr(slot.getAsJsonObject(), "minutes")) offered |= mi.getAsInt() == minute;
        }
        long at = epoch(LocalDate.parse(m.group(1)), hour, minute);
        if (!offered || at < System.currentTimeMillis() + 3_600_000L
                || at > System.currentTimeMillis() + l(bk, "days") * 86_400_000L) throw fail("该时间不可预约");
        if (taken(st, l(bk, "teacher_id"), at)) throw fail("该时间已被预约");
        int waiting = 0;
        for (JsonObject x : st.all("meetings", "user_id", uid, "career_id", cid)) if (meetingStatus(x) <= 1) waiting++;
        if (waiting >= l(bk, "max_num")) throw fail("最多同时预约" + l(bk, "max_num") + "次");
        long id = st.nextId("meetings", "meeting_id", 0);
        st.st("meetings").add(obj("meeting_id", id, "user_id", uid, "career_id", cid, "teacher_id", l(bk, "teacher_id"),
                "at", at, "minutes", l(bk, "minutes"), "question", question, "created", System.currentTimeMillis(),
                "room_number", String.valueOf(20000000 + id * 7919 % 10000000), "token", st.randomDigits(6)));
        long end = at + l(bk, "minutes") * 60_000L;
        st.message(uid, 2, "约课提醒", "", "你已预约 " + Store.fmt(at, "MM-dd HH:mm") + " 的一对一直播");
        return new Store.Ok("预约成功", obj("date", Store.fmt(at, "yyyy-MM-dd"), "start_time", Store.fmt(at, "HH:mm"),
                "end_time", Store.fmt(end, "HH:mm"), "meeting_id", String.valueOf(id)));
    }

    private static JsonObject meeting(StandInServer.Req r, long uid) {
        JsonObject m = r.store.find("meetings", "meeting_id", r.l("meeting_id"), "user_id", uid);
        if (m == null) throw fail("预约不存在");
        return m;
    }

    private static Object meetingDetail(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject m = meeting(r, uid);
        JsonObject live = liveJson(st, m);
        JsonObject a = st.account(uid);
        JsonObject t = st.teachers.get(l(m, "teacher_id"));
        return obj("teacher_avatar", s(t, "teacher_avatar"), "teacher_name", s(t, "teacher_name"),
                "student_avatar", s(a, "avatar"), "student_name", s(a, "nick_name"),
                "datetime", s(live, "datetime"), "week_time", s(live, "week_time"),
                "start_time", s(live, "start_time"), "end_time", s(live, "end_time"),
                "create_time", Store.fmt(l(m, "created"), "yyyy-MM-dd HH:mm"), "question", s(m, "question"),
                "status", meetingStatus(m), "evaluate", m.get("evaluate"),
                "room_number", s(m, "room_number"), "token", s(m, "token"));
    }

    private static Object evaluate(StandInServer.Req r) {
        long uid = r.user();
        JsonObject m = meeting(r, uid);
        if (meetingStatus(m) != 3) throw fail(meetingStatus(m) == 4 ? "已经评价过了" : "直播结束后才能评价");
        long score = r.l("score");
        if (score < 1 || score > 5) throw fail("请选择评分");
        m.add("evaluate", obj("score", score, "comment", r.has("comment") ? r.s("comment") : ""));
        return new Store.Ok("评价成功", null);
    }

    /** reason：1 老师原因，2 个人原因；只有待上课的能取消 */
    private static Object cancel(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject m = meeting(r, uid);
        if (meetingStatus(m) != 0) throw fail("该预约不能取消");
        m.addProperty("cancelled", true);
        m.addProperty("cancel_reason", r.has("reason") ? r.s("reason") : "2");
        st.message(uid, 2, "约课提醒", "", "你已取消 " + Store.fmt(l(m, "at"), "MM-dd HH:mm") + " 的一对一直播");
        return new Store.Ok("取消成功", null);
    }

    /** 侧栏直播条：本专业待上课的约课 */
    private static Object upcoming(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject career = st.careerOf(r.s("ccourse_id"));
        JsonObject t = st.teachers.get(l(booking(st, career), "teacher_id"));
        JsonArray list = new JsonArray();
        for (JsonObject m : st.all("meetings", "user_id", uid, "career_id", l(career, "career_id"))) {
            if (meetingStatus(m) > 1) continue;
            JsonObject live = liveJson(st, m);
            list.add(obj("datetime", s(live, "datetime"), "week_time", s(live, "week_time"), "start_time", s(live, "start_time"),
                    "end_time", s(live, "end_time"), "status", String.valueOf(meetingStatus(m))));
        }
        return obj("avatar", s(t, "teacher_avatar"), "teacher_name", s(t, "teacher_name"), "list", list);
    }

    /** 还能否再约（meeting_id 为专业 id，调用方如此传） */
    private static Object verifyAvailable(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject career = st.careerOf(r.s("meeting_id"));
        JsonObject bk = booking(st, career);
        if (!LearnApi.paid(st, uid, l(career, "career_id"))) throw fail("报名后才能预约一对一直播");
        int waiting = 0;
        for (JsonObject m : st.all("meetings", "user_id", uid, "career_id", l(career, "career_id"))) if (meetingStatus(m) <= 1) waiting++;
        if (waiting >= l(bk, "max_num")) throw fail("最多同时预约" + l(bk, "max_num") + "次");
        return new Store.Ok("可以预约", null);
    }

    // ---------------- 消息与反馈 ----------------

    /** type 1 系统，2 学习提醒，3 班级动态；user_id 0 为发给所有人 */
    private static List<JsonObject> messagesOf(Store st, long uid, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.st("messages")) {
            if (l(e, "type") == type && (l(e, "user_id") == 0 || l(e, "user_id") == uid)) out.add(e.getAsJsonObject());
        }
        out.sort(Comparator.comparingLong((JsonObject m) -> l(m, "at")).reversed());
        return out;
    }

    private static JsonArray messageJson(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject m : list) {
            a.add(obj("avatar", s(m, "avatar"), "nick_name", s(m, "nick_name"), "content", s(m, "content"),
                    "date", Store.fmt(l(m, "at"), "yyyy-MM-dd HH:mm"), "source", s(m, "source")));
        }
        return a;
    }

    private static Object messages(StandInServer.Req r) {
        long uid = r.user();
        return obj("list", messageJson(messagesOf(r.store, uid, (int) r.l("type"))));
    }

    /** comment_num：别人对我的课时评论的回复数 */
    private static Object messageCount(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        int replies = 0;
        for (JsonObject c : st.all("comments", "user_id", uid)) {
            for (JsonObject k : st.all("comments", "parent_id", l(c, "comment_id"))) if (l(k, "user_id") != uid) replies++;
        }
        List<JsonObject> system = messagesOf(st, uid, 1);
        return obj("class_num", messagesOf(st, uid, 3).size(), "study_num", messagesOf(st, uid, 2).size(),
                "system_num", system.size(), "comment_num", replies, "list", messageJson(system));
    }

    private static Object feedback(StandInServer.Req r) {
        Store st = r.store;
        Long uid = r.uid();
        long type = r.l("feedback_type");
        boolean known = false;
        for (JsonElement c : arr(st.seed, "feedback_categories")) known |= l(c, "id") == type;
        if (!known) throw fail("请选择反馈类型");
        String content = r.need("content", "请输入反馈内容");
        st.st("feedback").add(obj("user_id", uid == null ? 0 : uid, "feedback_type", type, "content", content,
                "at", System.currentTimeMillis()));
        StandInServer.log("feedback (" + type + ") from " + uid + ": " + content);
        return new Store.Ok("感谢你的反馈", null);
    }
}
