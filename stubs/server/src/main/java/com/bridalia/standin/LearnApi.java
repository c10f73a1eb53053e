/*
 * Stand-in for the app's server: learning. Directions and careers, the task map (fetch, share to
 * unlock), task cards and their items (lesson, test with grading, project with replies and the PC
 * upload request), lessons with comments, collections and study progress, the course store and
 * search, the payment order and Alipay's notice that it was paid.
 */
package com.bridalia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.bridalia.standin.Store.arr;
import static com.bridalia.standin.Store.b;
import static com.bridalia.standin.Store.fail;
import static com.bridalia.standin.Store.l;
import static com.bridalia.standin.Store.obj;
import static com.bridalia.standin.Store.s;

class LearnApi {

    static void register(Map<String, StandInServer.Api> routes) {
        routes.put("/v4/getDirectionCourse", LearnApi::directions);
        routes.put("/v4/getMyClass", LearnApi::myClass);
        routes.put("/v4/getTaskMap", LearnApi::taskMap);
        routes.put("/v4/fetchTask", LearnApi::fetchTask);
        routes.put("/v4/unlockTask", LearnApi::unlockTask);
        routes.put("/v4/getTaskInfo", LearnApi::taskInfo);
        routes.put("/v4/getItemDetail", LearnApi::itemDetail);
        routes.put("/v4/submitExamAnswer", LearnApi::submitExam);
        routes.put("/v4/getTaskProjectDetail", LearnApi::projectDetail);
        routes.put("/v4/replyProjectService", LearnApi::replyProject);
        routes.put("/v4/snap_project_upload", LearnApi::snapUpload);
        routes.put("/v4/getLessonList", LearnApi::lessonList);
        routes.put("/v4/updateLesson", LearnApi::updateLesson);
        routes.put("/v4/collectLesson", LearnApi::collect);
        routes.put("/v4/delCollection", LearnApi::delCollection);
        routes.put("/v4/getMyCollection", LearnApi::myCollection);
        routes.put("/v4/getLessonComments", LearnApi::comments);
        routes.put("/v4/submitComment", LearnApi::submitComment);
        routes.put("/v4/courseStore", LearnApi::courseStore);
        routes.put("/v4/getMoreCourseList", LearnApi::moreCourses);
        routes.put("/v4/getHotSearch", r -> obj("list", r.store.seed.get("hot_search")));
        routes.put("/v4/search", LearnApi::search);
        routes.put("/v4/getCareerDetail", LearnApi::careerDetail);
        routes.put("/v4/getExcellentRecom", LearnApi::recommend);
        routes.put("/v4/getPaymentInfo", LearnApi::paymentInfo);
        routes.put("/v4/submitPayment", LearnApi::submitPayment);
        routes.put("/v4/alipayNotify", LearnApi::alipayNotify);
        routes.put("/pay/confirm", LearnApi::weixinPaid);
    }

    // ---------------- 方向与专业 ----------------

    private static Object directions(StandInServer.Req r) {
        Long uid = r.uid();
        JsonArray list = new JsonArray();
        for (JsonElement d : arr(r.store.seed, "directions")) {
            JsonArray careers = new JsonArray();
            for (JsonElement id : arr(d.getAsJsonObject(), "career_ids")) {
                careers.add(r.store.careerJson(r.store.careers.get(id.getAsLong()), uid));
            }
            list.add(obj("direction_id", l(d, "direction_id"), "direction_name", s(d, "direction_name"),
                    "direction_img", s(d, "direction_img"), "career_list", careers));
        }
        return obj("list", list);
    }

    private static Object myClass(StandInServer.Req r) {
        long uid = r.user();
        JsonArray list = new JsonArray();
        for (JsonObject en : r.store.all("enrollments", "user_id", uid)) {
            list.add(r.store.careerJson(r.store.careers.get(l(en, "career_id")), uid));
        }
        return obj("list", list);
    }

    // ---------------- 任务状态（全部由学习记录算出） ----------------

    static boolean paid(Store st, Long uid, long careerId) {
        JsonObject en = st.enrollment(uid, careerId);
        return en != null && b(en, "paid");
    }

    static JsonObject userTask(Store st, Long uid, long taskId) {
        return uid == null ? null : st.find("user_tasks", "user_id", uid, "stage_task_id", taskId);
    }

    static JsonObject projectRec(Store st, long uid, long taskId, long itemId) {
        return st.find("projects", "user_id", uid, "stage_task_id", taskId, "item_id", itemId);
    }

    static boolean itemDone(Store st, Long uid, JsonObject task, JsonObject item) {
        if (uid == null) return false;
        switch (s(item, "type")) {
            case "LESSON":
                return st.find("watched", "user_id", uid, "lesson_id", l(item, "lesson_id")) != null;
            case "TEST":
                return st.find("answers", "user_id", uid, "item_id", l(item, "item_id")) != null;
            default:
                JsonObject p = projectRec(st, uid, l(task, "stage_task_id"), l(item, "item_id"));
                return p != null && (s(p, "status").equals("1") || s(p, "status").equals("2"));
        }
    }

    static int doneItems(Store st, Long uid, JsonObject task) {
        int n = 0;
        for (JsonElement it : arr(task, "items")) if (itemDone(st, uid, task, it.getAsJsonObject())) n++;
        return n;
    }

    /** 任务成绩：项目的评分（有评分的第一个） */
    static String taskScore(Store st, Long uid, JsonObject task) {
        if (uid == null) return "";
        for (JsonElement it : arr(task, "items")) {
            JsonObject p = projectRec(st, uid, l(task, "stage_task_id"), l(it, "item_id"));
            if (p != null && s(p, "status").equals("2")) return s(p, "score");
        }
        return "";
    }

    /** DEFAULT（未领取）/ DOING / DONE / REDOING（项目得 D） */
    static String taskStatus(Store st, Long uid, JsonObject task) {
        if (userTask(st, uid, l(task, "stage_task_id")) == null) return "DEFAULT";
        if (taskScore(st, uid, task).equals("D")) return "REDOING";
        return doneItems(st, uid, task) == arr(task, "items").size() ? "DONE" : "DOING";
    }

    static JsonObject nextTask(Store st, JsonObject task) {
        List<JsonObject> list = st.careerTasks.get(l(st.taskCareer.get(l(task, "stage_task_id")), "career_id"));
        int i = list.indexOf(task);
        return i >= 0 && i + 1 < list.size() ? list.get(i + 1) : null;
    }

    static boolean canFetch(Store st, Long uid, JsonObject task) {
        List<JsonObject> list = st.careerTasks.get(l(st.taskCareer.get(l(task, "stage_task_id")), "career_id"));
        int i = list.indexOf(task);
        return i == 0 || (uid != null && taskStatus(st, uid, list.get(i - 1)).equals("DONE"));
    }

    /** 免费学员：标了 need_share 的任务要分享后才能学 */
    static boolean needShare(Store st, Long uid, JsonObject task) {
        long cid = l(st.taskCareer.get(l(task, "stage_task_id")), "career_id");
        return b(task, "need_share") && !paid(st, uid, cid)
                && (uid == null || st.find("shares", "user_id", uid, "stage_task_id", l(task, "stage_task_id")) == null);
    }

    static boolean timeout(Store st, Long uid, JsonObject task) {
        JsonObject ut = userTask(st, uid, l(task, "stage_task_id"));
        return ut != null && taskStatus(st, uid, task).equals("DOING")
                && System.currentTimeMillis() > l(ut, "at") + l(task, "expect_days") * 86_400_000L;
    }

    /** 当前任务：第一个已领取未完成的，否则最后领取的，都没有为 0 */
    static long currentTask(Store st, Long uid, long careerId) {
        long last = 0;
        for (JsonObject t : st.careerTasks.get(careerId)) {
            if (userTask(st, uid, l(t, "stage_task_id")) == null) continue;
            if (!taskStatus(st, uid, t).equals("DONE")) return l(t, "stage_task_id");
            last = l(t, "stage_task_id");
        }
        return last;
    }

    static long classId(Store st, Long uid, JsonObject career) {
        return st.enrollment(uid, l(career, "career_id")) == null ? 0 : l(career.getAsJsonObject("class"), "class_id");
    }

    static long firstItem(JsonObject task, String type) {
        for (JsonElement it : arr(task, "items")) if (type == null || s(it, "type").equals(type)) return l(it, "item_id");
        return 0;
    }

    static String itemName(Store st, JsonObject item) {
        switch (s(item, "type")) {
            case "LESSON":
                return s(st.lessons.get(l(item, "lesson_id")), "video_name");
            case "TEST":
                return s(st.papers.get(l(item, "paper_id")), "paper_name");
            default:
                return s(st.projects.get(l(item, "project_id")), "project_name");
        }
    }

    private static Object taskMap(StandInServer.Req r) {
        Store st = r.store;
        Long uid = r.uid();
        JsonObject career = st.careerOf(r.need("ccourse_id", "缺少 ccourse_id"));
        long cid = l(career, "career_id");
        long current = currentTask(st, uid, cid);
        int done = 0, doneLesson = 0, lessonsTotal = 0, doneTest = 0, testsTotal = 0;
        JsonArray stages = new JsonArray();
        for (JsonElement se : arr(career, "stages")) {
            JsonArray list = new JsonArray();
            for (JsonElement te : arr(se.getAsJsonObject(), "tasks")) {
                JsonObject t = te.getAsJsonObject();
                long tid = l(t, "stage_task_id");
                String status = taskStatus(st, uid, t);
                int total = arr(t, "items").size(), d = doneItems(st, uid, t);
                if (status.equals("DONE")) done++;
                for (JsonElement it : arr(t, "items")) {
                    boolean ok = itemDone(st, uid, t, it.getAsJsonObject());
                    if (s(it, "type").equals("LESSON")) { lessonsTotal++; if (ok) doneLesson++; }
                    if (s(it, "type").equals("TEST")) { testsTotal++; if (ok) doneTest++; }
                }
                boolean locked = status.equals("DEFAULT");
                list.add(obj("stage_task_id", tid, "item_id", firstItem(t, null), "task_name", s(t, "task_name"),
                        "task_status", status, "task_progress", String.valueOf(total == 0 ? 0 : d * 100 / total),
                        "task_score", taskScore(st, uid, t), "task_is_locked", locked,
                        "task_can_be_unlocked", locked && canFetch(st, uid, t), "task_timeout", timeout(st, uid, t),
                        "is_focus", tid == current, "class_id", classId(st, uid, career)));
            }
            stages.add(obj("stage_name", s(se, "stage_name"), "task_list", list));
        }
        JsonObject currentObj = current == 0 ? null : st.tasks.get(current);
        List<JsonObject> members = st.all("enrollments", "career_id", cid);
        int mine = uid == null ? 0 : progress(st, uid, cid), rank = 0;
        if (st.enrollment(uid, cid) != null) {
            rank = 1;
            for (JsonObject m : members) if (progress(st, l(m, "user_id"), cid) > mine) rank++;
        }
        JsonObject cls = career.getAsJsonObject("class");
        return obj("total", st.careerTasks.get(cid).size(), "done", done, "lps_version", l(career, "lps_version"),
                "current_task", current, "the_first_task", l(st.careerTasks.get(cid).get(0), "stage_task_id"),
                "class_id", classId(st, uid, career), "sclass_coding", s(cls, "sclass_coding"),
                "careercourse_name", s(career, "career_name"),
                "currenttask_need_share", currentObj != null && taskStatus(st, uid, currentObj).equals("DOING") && needShare(st, uid, currentObj),
                "is_can_pay", l(career, "is_can_pay") == 1 && !paid(st, uid, cid),
                "is_just_beginning", current == 0, "stage_list", stages, "rank_number", rank,
                "done_knowledge", doneLesson, "toal_knowledge", lessonsTotal,
                "done_test_item", doneTest, "toal_test_item", testsTotal, "class_students_count", members.size());
    }

    /** 一个学员在专业里完成的条目数，用来排名 */
    static int progress(Store st, long uid, long careerId) {
        int n = 0;
        for (JsonObject t : st.careerTasks.get(careerId)) n += doneItems(st, uid, t);
        return n;
    }

    private static JsonObject task(Store st, StandInServer.Req r) {
        JsonObject t = st.tasks.get(r.l("stagetask_id"));
        if (t == null) throw fail("任务不存在");
        return t;
    }

    /** 领取任务：第一个任务或前一个任务已完成才能领；第一次领取即加入该专业的班级 */
    private static Object fetchTask(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject t = task(st, r);
        long tid = l(t, "stage_task_id");
        JsonObject career = st.taskCareer.get(tid);
        if (userTask(st, uid, tid) == null) {
            if (!canFetch(st, uid, t)) throw fail("请先完成前面的任务");
            if (st.enrollment(uid, l(career, "career_id")) == null) {
                st.st("enrollments").add(obj("user_id", uid, "career_id", l(career, "career_id"), "paid", false,
                        "at", System.currentTimeMillis()));
            }
            st.st("user_tasks").add(obj("user_id", uid, "stage_task_id", tid, "at", System.currentTimeMillis()));
        }
        List<String> knowledges = new ArrayList<>();
        for (JsonElement it : arr(t, "items")) {
            if (s(it, "type").equals("LESSON")) knowledges.add(itemName(st, it.getAsJsonObject()));
        }
        return new Store.Ok("领取成功", obj("task_name", s(t, "task_name"),
                "expect_time", "建议" + l(t, "expect_days") + "天内完成", "knowledges", knowledges));
    }

    /** 分享解锁：任务本身待分享就解它，否则解下一个待分享的任务 */
    private static Object unlockTask(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject t = task(st, r);
        JsonObject target = needShare(st, uid, t) ? t : nextTask(st, t);
        if (target == null || !needShare(st, uid, target)) throw fail("没有需要分享解锁的任务");
        st.st("shares").add(obj("user_id", uid, "stage_task_id", l(target, "stage_task_id"), "at", System.currentTimeMillis()));
        return new Store.Ok("任务解锁成功", null);
    }

    private static Object taskInfo(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject t = st.tasks.get(r.l("stagetask_id"));
        if (t == null || userTask(st, uid, l(t, "stage_task_id")) == null) {
            // data 给空对象：调用方在判断 success 之前就读 data.ad
            throw new Store.Fail("400", t == null ? "任务不存在" : "请先领取任务", new JsonObject());
        }
        long tid = l(t, "stage_task_id");
        JsonObject career = st.taskCareer.get(tid);
        boolean paid = paid(st, uid, l(career, "career_id"));
        JsonArray items = new JsonArray(), videos = new JsonArray();
        String currentItem = "";
        int done = 0;
        for (JsonElement ie : arr(t, "items")) {
            JsonObject it = ie.getAsJsonObject();
            boolean ok = itemDone(st, uid, t, it);
            if (ok) done++;
            else if (currentItem.isEmpty()) currentItem = String.valueOf(l(it, "item_id"));
            JsonObject info = obj("item_id", l(it, "item_id"), "item_name", itemName(st, it), "item_type", s(it, "type"),
                    "item_done", ok, "is_item", false, "item_can_be_unlocked", "1");
            if (s(it, "type").equals("LESSON")) {
                JsonObject lesson = st.lessons.get(l(it, "lesson_id"));
                info.addProperty("video_time", l(lesson, "duration"));
                videos.add(obj("video_name", s(lesson, "video_name"), "video_url", st.videoUrl(l(lesson, "lesson_id")),
                        "useritem_id", l(lesson, "lesson_id")));
            } else if (s(it, "type").equals("TEST")) {
                JsonObject paper = st.papers.get(l(it, "paper_id"));
                JsonObject ans = st.find("answers", "user_id", uid, "item_id", l(it, "item_id"));
                int total = arr(paper, "quizs").size();
                info.addProperty("quiz_count", String.valueOf(total));
                info.addProperty("expect_time", String.valueOf(l(paper, "expect_time")));
                info.addProperty("accuracy_percent", ans == null || total == 0 ? 0 : l(ans, "correct") * 100 / total);
            } else {
                info.addProperty("is_vip_project", b(st.projects.get(l(it, "project_id")), "vip"));
            }
            items.add(info);
        }
        JsonObject next = nextTask(st, t);
        boolean allDone = done == arr(t, "items").size();
        return obj("class_id", classId(st, uid, career), "stagetask_id", tid, "stage_name", s(st.taskStage.get(tid), "stage_name"),
                "task_name", s(t, "task_name"), "img_url", s(career, "img_url"), "done_item", done,
                "all_items_have_done", allDone, "current_item", currentItem,
                "to_be_share", allDone && next != null && needShare(st, uid, next),
                "is_can_pay", l(career, "is_can_pay") == 1 && !paid, "task_unlocked", needShare(st, uid, t) ? "0" : "1",
                "class_type", paid ? 1 : 0, "ad", paid ? null : career.get("ad"),
                "item_list", items, "task_video_list", videos);
    }

    /** 取任务里的条目：给了 item_id 就用它，否则取该类型的第一个 */
    private static JsonObject item(Store st, JsonObject task, long itemId, String type) {
        if (itemId <= 0) itemId = firstItem(task, type);
        JsonObject it = st.items.get(itemId);
        if (it == null || st.itemTask.get(itemId) != task) throw fail("条目不存在");
        return it;
    }

    private static JsonObject fetchedTask(StandInServer.Req r, long uid) {
        JsonObject t = task(r.store, r);
        if (userTask(r.store, uid, l(t, "stage_task_id")) == null) throw fail("请先领取任务");
        return t;
    }

    private static Object itemDetail(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject t = fetchedTask(r, uid);
        JsonObject it = item(st, t, r.l("item_id"), r.has("item_id") ? null : "LESSON");
        switch (s(it, "type")) {
            case "LESSON":
                return st.videoJson(st.lessons.get(l(it, "lesson_id")), uid);
            case "TEST":
                return testJson(st, uid, it);
            default:
                return projectJson(st, uid, t, it);
        }
    }

    /** V4Test：答过之后才给出正确答案和自己的答案 */
    static JsonObject testJson(Store st, long uid, JsonObject item) {
        JsonObject paper = st.papers.get(l(item, "paper_id"));
        JsonObject ans = st.find("answers", "user_id", uid, "item_id", l(item, "item_id"));
        JsonArray detail = new JsonArray();
        for (JsonElement q : arr(paper, "quizs")) {
            JsonObject qj = obj("quiz_id", s(q, "quiz_id"), "title", s(q, "title"), "option", q.getAsJsonObject().get("option"));
            if (ans != null) {
                qj.addProperty("correct_answer", s(q, "answer"));
                qj.addProperty("user_answer", s(ans.getAsJsonObject("answers"), s(q, "quiz_id")));
            }
            detail.add(qj);
        }
        int total = detail.size();
        long correct = ans == null ? 0 : l(ans, "correct");
        return obj("paper_id", l(paper, "paper_id"), "item_id", l(item, "item_id"), "item_name", s(paper, "paper_name"),
                "expect_time", l(paper, "expect_time"), "paper_detail", detail, "paper_completed_state", ans != null,
                "correct_quizs", correct, "false_quizs", ans == null ? 0 : total - correct,
                "accuracy_percent", total == 0 ? 0 : correct * 100 / total);
    }

    /** paper 形如 {'quiz_id':'答案',...}（单引号），按种子里的答案判分 */
    private static Object submitExam(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject t = fetchedTask(r, uid);
        JsonObject it = item(st, t, r.l("item_id"), "TEST");
        if (!s(it, "type").equals("TEST")) throw fail("该条目不是测试");
        JsonObject given;
        try {
            given = JsonParser.parseString(r.need("paper", "请先答题")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail("答案格式错误");
        }
        JsonObject paper = st.papers.get(l(it, "paper_id"));
        JsonObject answers = new JsonObject();
        int correct = 0, total = 0;
        for (JsonElement q : arr(paper, "quizs")) {
            total++;
            String a = given.has(s(q, "quiz_id")) && !given.get(s(q, "quiz_id")).isJsonNull() ? given.get(s(q, "quiz_id")).getAsString() : "";
            answers.addProperty(s(q, "quiz_id"), a);
            if (a.equalsIgnoreCase(s(q, "answer"))) correct++;
        }
        JsonObject old = st.find("answers", "user_id", uid, "item_id", l(it, "item_id"));
        if (old != null) st.st("answers").remove(old);
        st.st("answers").add(obj("user_id", uid, "item_id", l(it, "item_id"), "stage_task_id", l(t, "stage_task_id"),
                "answers", answers, "correct", correct, "at", System.currentTimeMillis()));
        return new Store.Ok("提交成功", obj("correct_quizs", correct, "false_quizs", total - correct));
    }

    // ---------------- 项目 ----------------

    static JsonObject projectThread(Store st, long uid, long taskId, long itemId) {
        return st.find("services", "service_type", "2", "user_id", uid, "stage_task_id", taskId, "item_id", itemId);
    }

    /** {project_info, reply_list}；作业图片取自学员回复里的 <img> */
    static JsonObject projectJson(Store st, long uid, JsonObject task, JsonObject item) {
        long tid = l(task, "stage_task_id"), iid = l(item, "item_id");
        JsonObject proj = st.projects.get(l(item, "project_id"));
        JsonObject rec = projectRec(st, uid, tid, iid);
        JsonObject thread = projectThread(st, uid, tid, iid);
        List<String> images = new ArrayList<>();
        JsonArray replies = thread == null ? new JsonArray() : ServiceApi.replies(st, thread);
        if (thread != null) {
            for (JsonElement rep : arr(thread, "replies")) {
                if (!s(rep, "user_type").equals("1")) continue;
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("<img[^>]*src=\"([^\"]+)\"").matcher(s(rep, "content"));
                while (m.find()) images.add(m.group(1));
            }
        }
        String status = rec == null ? "-1" : s(rec, "status");
        JsonObject teacher = st.teachers.get(l(proj, "teacher_id"));
        JsonObject info = obj("project_name", s(proj, "project_name"), "project_desc", s(proj, "project_desc"),
                "project_material", proj.get("project_material"), "img_list", images,
                "teacher_name", s(teacher, "teacher_name"), "teacher_header", s(teacher, "teacher_avatar"),
                "project_status", status, "project_score", rec == null ? "" : s(rec, "score"),
                "is_free", b(proj, "is_free"), "show_score", status.equals("2"),
                "class_id", classId(st, uid, st.taskCareer.get(tid)), "stage_task_id", tid, "item_id", String.valueOf(iid));
        return obj("project_info", info, "reply_list", replies);
    }

    /** type 1：按任务（class_id, stagetask_id, item_id）；type 2：按辅导里的项目帖 coach_id */
    private static JsonObject[] projectTarget(StandInServer.Req r, long uid) {
        Store st = r.store;
        if ("2".equals(r.s("type"))) {
            JsonObject thread = st.find("services", "service_id", r.l("coach_id"), "user_id", uid, "service_type", "2");
            if (thread == null) throw fail("项目不存在");
            JsonObject t = st.tasks.get(l(thread, "stage_task_id"));
            return new JsonObject[]{t, st.items.get(l(thread, "item_id"))};
        }
        JsonObject t = fetchedTask(r, uid);
        JsonObject it = item(st, t, r.l("item_id"), "PROJECT");
        if (!s(it, "type").equals("PROJECT")) throw fail("该条目不是项目");
        return new JsonObject[]{t, it};
    }

    private static Object projectDetail(StandInServer.Req r) {
        long uid = r.user();
        JsonObject[] ti = projectTarget(r, uid);
        return projectJson(r.store, uid, ti[0], ti[1]);
    }

    static JsonObject ensureProjectThread(Store st, long uid, JsonObject task, JsonObject item) {
        long tid = l(task, "stage_task_id"), iid = l(item, "item_id");
        JsonObject thread = projectThread(st, uid, tid, iid);
        if (thread == null) {
            JsonObject proj = st.projects.get(l(item, "project_id"));
            thread = obj("service_id", st.nextId("services", "service_id", 0), "service_type", "2", "user_id", uid,
                    "career_id", l(st.taskCareer.get(tid), "career_id"), "stage_task_id", tid, "item_id", iid,
                    "content", s(proj, "project_desc"), "source", s(task, "task_name"), "at", System.currentTimeMillis(),
                    "replies", new JsonArray());
            st.st("services").add(thread);
        }
        return thread;
    }

    /** 学员提交或重交（D）后状态变为 1 等待评分 */
    static void submitted(Store st, long uid, JsonObject task, JsonObject item, String status) {
        long tid = l(task, "stage_task_id"), iid = l(item, "item_id");
        JsonObject rec = projectRec(st, uid, tid, iid);
        if (rec == null) {
            rec = obj("user_id", uid, "stage_task_id", tid, "item_id", iid, "status", "-1", "score", "");
            st.st("projects").add(rec);
        }
        String old = s(rec, "status");
        boolean redo = old.equals("2") && s(rec, "score").equals("D");
        if (status.equals("1") && (old.equals("-1") || old.equals("0") || redo)
                || status.equals("0") && old.equals("-1")) {
            rec.addProperty("status", status);
            rec.addProperty("score", "");
        }
    }

    private static Object replyProject(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        String comment = r.need("comment", "请输入内容");
        JsonObject[] ti = projectTarget(r, uid);
        JsonObject thread = ensureProjectThread(st, uid, ti[0], ti[1]);
        arr(thread, "replies").add(obj("user_id", uid, "user_type", "1", "content", comment, "at", System.currentTimeMillis()));
        submitted(st, uid, ti[0], ti[1], "1");
        return new Store.Ok("提交成功", null);
    }

    /** 电脑端上传：记下请求，项目进入“抓取中”(0) */
    private static Object snapUpload(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject body = r.json != null ? r.json : obj("snap_key", r.s("snap_key"), "snap_val", r.s("snap_val"));
        if (!("project_upload_student_" + uid).equals(s(body, "snap_key"))) throw fail("snap_key 与登录账号不符");
        JsonObject val;
        try {
            val = JsonParser.parseString(s(body, "snap_val")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail("snap_val 格式错误");
        }
        JsonObject t = st.tasks.get(Store.parseLong(s(val, "stage_task_id")));
        if (t == null || userTask(st, uid, l(t, "stage_task_id")) == null) throw fail("请先领取任务");
        JsonObject it = item(st, t, Store.parseLong(s(val, "item_id")), "PROJECT");
        st.st("snaps").add(obj("user_id", uid, "snap_key", s(body, "snap_key"), "snap_val", val, "at", System.currentTimeMillis()));
        ensureProjectThread(st, uid, t, it);
        submitted(st, uid, t, it, "0");
        return new Store.Ok("已通知电脑端上传", null);
    }

    // ---------------- 课程、课时、评论、收藏 ----------------

    private static JsonObject course(Store st, long id) {
        JsonObject c = st.courses.get(id);
        if (c == null) throw fail("课程不存在");
        return c;
    }

    private static Object lessonList(StandInServer.Req r) {
        Store st = r.store;
        Long uid = r.uid();
        JsonObject c = course(st, r.l("course_id"));
        JsonObject out = st.courseJson(c, uid);
        JsonArray videos = new JsonArray();
        for (JsonElement le : arr(c, "lessons")) videos.add(st.videoJson(le.getAsJsonObject(), uid));
        out.add("teacher_info", st.teacherJson(l(c, "teacher_id")));
        out.add("video_list", videos);
        return out;
    }

    private static JsonObject lesson(Store st, long id) {
        JsonObject le = st.lessons.get(id);
        if (le == null) throw fail("课时不存在");
        return le;
    }

    /** 看完一个课时：useritem_id 即课时 id；任务里的该课时随之完成 */
    private static Object updateLesson(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        long lid = l(lesson(st, r.l("useritem_id")), "lesson_id");
        if (st.find("watched", "user_id", uid, "lesson_id", lid) == null) {
            st.st("watched").add(obj("user_id", uid, "lesson_id", lid, "at", System.currentTimeMillis()));
        }
        return new Store.Ok("学习进度已更新", null);
    }

    private static Object collect(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        long lid = l(lesson(st, r.l("lesson_id")), "lesson_id");
        if (st.favorite(uid, lid)) throw fail("已经收藏过了");
        st.st("collections").add(obj("user_id", uid, "lesson_id", lid, "at", System.currentTimeMillis()));
        return new Store.Ok("收藏成功", null);
    }

    /** lesson_id 删一个课时；courseIds="1,2" 删这些课程下的全部收藏 */
    private static Object delCollection(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        List<JsonObject> gone = new ArrayList<>();
        if (r.has("lesson_id")) {
            JsonObject c = st.find("collections", "user_id", uid, "lesson_id", r.l("lesson_id"));
            if (c != null) gone.add(c);
        } else {
            for (String id : r.need("courseIds", "请选择要删除的课程").split(",")) {
                for (JsonObject c : st.all("collections", "user_id", uid)) {
                    if (l(st.lessonCourse.get(l(c, "lesson_id")), "course_id") == Store.parseLong(id)) gone.add(c);
                }
            }
        }
        if (gone.isEmpty()) throw fail("收藏不存在");
        for (JsonObject c : gone) st.st("collections").remove(c);
        return new Store.Ok("删除成功", null);
    }

    private static Object myCollection(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        Map<Long, JsonObject> byCourse = new LinkedHashMap<>();
        List<JsonObject> cols = st.all("collections", "user_id", uid);
        cols.sort(Comparator.comparingLong((JsonObject c) -> l(c, "at")).reversed());
        for (JsonObject c : cols) {
            JsonObject course = st.lessonCourse.get(l(c, "lesson_id"));
            byCourse.putIfAbsent(l(course, "course_id"), obj("course_id", l(course, "course_id"),
                    "name", s(course, "course_name"), "img_url", s(course, "img_url")));
        }
        return obj("list", new ArrayList<>(byCourse.values()));
    }

    static JsonObject commentJson(Store st, JsonObject c, List<JsonObject> children) {
        JsonObject a = st.account(l(c, "user_id"));
        JsonArray kids = new JsonArray();
        if (children != null) for (JsonObject k : children) kids.add(commentJson(st, k, null));
        return obj("comment_id", l(c, "comment_id"), "parent_id", l(c, "parent_id"), "user_id", l(c, "user_id"),
                "user_name", s(a, "nick_name"), "avatar", s(a, "avatar"), "desc", s(c, "desc"),
                "from_device", s(c, "from_device"), "create_time", Store.fmt(l(c, "at"), "yyyy-MM-dd HH:mm"),
                "child_list", kids);
    }

    private static Object comments(StandInServer.Req r) {
        Store st = r.store;
        long lid = l(lesson(st, r.l("lessonId")), "lesson_id");
        List<JsonObject> all = st.all("comments", "lesson_id", lid);
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject c : all) if (l(c, "parent_id") == 0) top.add(c);
        top.sort(Comparator.comparingLong((JsonObject c) -> l(c, "at")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject c : page(top, r, 15)) {
            List<JsonObject> kids = st.all("comments", "parent_id", l(c, "comment_id"));
            kids.sort(Comparator.comparingLong(k -> l(k, "at")));
            list.add(commentJson(st, c, kids));
        }
        return obj("comment_count", all.size(), "list", list);
    }

    /** 回复一条子评论时挂到它的顶层评论下 */
    private static Object submitComment(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        long lid = l(lesson(st, r.l("lessonId")), "lesson_id");
        String desc = r.need("desc", "请输入评论内容");
        long parent = 0;
        if (r.l("commentId") > 0) {
            JsonObject p = st.find("comments", "comment_id", r.l("commentId"), "lesson_id", lid);
            if (p == null) throw fail("评论不存在");
            parent = l(p, "parent_id") == 0 ? l(p, "comment_id") : l(p, "parent_id");
        }
        st.st("comments").add(obj("comment_id", st.nextId("comments", "comment_id", 0), "lesson_id", lid,
                "user_id", uid, "parent_id", parent, "desc", desc,
                "from_device", r.has("from_device") ? r.s("from_device") : "Android端", "at", System.currentTimeMillis()));
        return new Store.Ok("评论成功", null);
    }

    static <T> List<T> page(List<T> list, StandInServer.Req r, int defSize) {
        int page = (int) Math.max(1, r.l("page"));
        int size = r.l("pageSize") > 0 ? (int) r.l("pageSize") : defSize;
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    // ---------------- 课程库、搜索、专业详情、推荐 ----------------

    private static List<JsonObject> sortedCourses(Store st, Comparator<JsonObject> order) {
        List<JsonObject> list = new ArrayList<>(st.courses.values());
        list.sort(order);
        return list;
    }

    private static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject c) -> s(c, "created")).reversed();

    private static JsonArray coursesJson(Store st, List<JsonObject> list, Long uid) {
        JsonArray a = new JsonArray();
        for (JsonObject c : list) a.add(st.courseJson(c, uid));
        return a;
    }

    private static List<JsonObject> recommended(Store st) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.courses.values()) if (b(c, "recommend")) list.add(c);
        return list;
    }

    private static Object courseStore(StandInServer.Req r) {
        Store st = r.store;
        Long uid = r.uid();
        JsonArray careers = new JsonArray();
        for (JsonObject c : st.careers.values()) careers.add(st.careerJson(c, uid));
        List<JsonObject> newest = sortedCourses(st, NEWEST);
        return obj("recommend", coursesJson(st, recommended(st), uid),
                "new_course", coursesJson(st, newest.subList(0, Math.min(4, newest.size())), uid), "career_list", careers);
    }

    private static Object moreCourses(StandInServer.Req r) {
        Store st = r.store;
        List<JsonObject> list = r.l("type") == 1 ? recommended(st) : sortedCourses(st, NEWEST);
        return obj("list", coursesJson(st, page(list, r, 15), r.uid()));
    }

    private static Object search(StandInServer.Req r) {
        Store st = r.store;
        Long uid = r.uid();
        String key = r.need("keyword", "请输入关键词").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : st.courses.values()) {
            boolean hit = s(c, "course_name").toLowerCase().contains(key);
            for (JsonElement le : arr(c, "lessons")) hit |= s(le, "video_name").toLowerCase().contains(key);
            if (hit) found.add(c);
        }
        JsonArray careers = new JsonArray();
        if (Math.max(1, r.l("page")) == 1) {
            for (JsonObject c : st.careers.values()) {
                if (s(c, "career_name").toLowerCase().contains(key)) careers.add(st.careerJson(c, uid));
            }
        }
        return obj("career_course", careers, "course", coursesJson(st, page(found, r, 15), uid));
    }

    /** 专业路线：每个阶段列出其任务课时所属的课程 */
    private static Object careerDetail(StandInServer.Req r) {
        Store st = r.store;
        JsonObject career = st.careerOf(r.s("career_id"));
        JsonArray stages = new JsonArray();
        for (JsonElement se : arr(career, "stages")) {
            Map<Long, JsonObject> list = new LinkedHashMap<>();
            for (JsonElement te : arr(se.getAsJsonObject(), "tasks")) {
                for (JsonElement it : arr(te.getAsJsonObject(), "items")) {
                    if (!s(it, "type").equals("LESSON")) continue;
                    JsonObject c = st.lessonCourse.get(l(it, "lesson_id"));
                    list.putIfAbsent(l(c, "course_id"), obj("course_id", l(c, "course_id"), "name", s(c, "course_name"),
                            "img_url", s(c, "img_url"), "updating", l(c, "updating")));
                }
            }
            stages.add(obj("stage_id", l(se, "stage_id"), "stage_name", s(se, "stage_name"),
                    "stage_desc", s(se, "stage_desc"), "list", new ArrayList<>(list.values())));
        }
        return obj("desc", s(career, "desc"), "stage", stages);
    }

    /** 精品推荐：学习人数最多的课程 */
    private static Object recommend(StandInServer.Req r) {
        Store st = r.store;
        List<JsonObject> list = sortedCourses(st, Comparator.comparingInt((JsonObject c) -> st.learners(c)).reversed());
        return obj("list", coursesJson(st, list.subList(0, Math.min(6, list.size())), r.uid()));
    }

    // ---------------- 报名支付 ----------------

    private static Object paymentInfo(StandInServer.Req r) {
        Store st = r.store;
        JsonObject career = st.careerOf(r.s("ccourse_id"));
        int lessons = 0, practices = 0;
        for (JsonObject t : st.careerTasks.get(l(career, "career_id"))) {
            for (JsonElement it : arr(t, "items")) {
                if (s(it, "type").equals("LESSON")) lessons++;
                else practices++;
            }
        }
        JsonObject cls = career.getAsJsonObject("class");
        int meetings = st.all("class_meetings", "class_id", l(cls, "class_id")).size();
        return obj("course_name", s(career, "career_name"), "class_name", s(cls, "sclass_coding"),
                "tearch_name", s(st.teachers.get(l(cls, "teacher_id")), "teacher_name"), "desc", s(career, "desc"),
                "total_knowledge", String.valueOf(st.careerTasks.get(l(career, "career_id")).size()),
                "total_lessons", String.valueOf(lessons), "total_meetings", String.valueOf(meetings),
                "total_practices", String.valueOf(practices), "payment_kinds", career.get("payment_kinds"),
                "payment_types", st.seed.get("payment_types"));
    }

    /** 生成待支付订单，data 为字符串（支付宝 {"paystr"}，微信 {"weixinPay"}）；到账只由支付宝的异步通知（alipayNotify）或微信支付的确认（weixinPaid）完成 */
    private static Object submitPayment(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        JsonObject career = st.careerOf(r.s("careercourse_id"));
        long cid = l(career, "career_id");
        if (l(career, "is_can_pay") != 1) throw fail("该专业暂不开放报名");
        if (paid(st, uid, cid)) throw fail("你已报名该专业");
        JsonObject kind = null;
        for (JsonElement k : arr(career, "payment_kinds")) if (s(k, "type").equals(r.s("pay_type"))) kind = k.getAsJsonObject();
        if (kind == null) throw fail("报名方式不存在");
        JsonObject type = null;
        for (JsonElement t : arr(st.seed, "payment_types")) if (s(t, "type").equals(r.s("service_provider"))) type = t.getAsJsonObject();
        if (type == null || !b(type, "valid")) throw fail("支付方式不可用");
        long orderId = st.nextId("orders", "order_id", 2016000);
        JsonObject order = obj("order_id", orderId, "user_id", uid, "career_id", cid, "pay_type", s(kind, "type"),
                "money", s(kind, "money"), "service_provider", s(type, "type"), "status", "unpaid", "at", System.currentTimeMillis());
        st.st("orders").add(order);
        JsonObject data;
        if (s(type, "type").equals("alipay")) {
            // Alipay's mobile payment order string also carries fields such as service,
            // payment_type and a sign with its sign_type; this one has only partner, out_trade_no,
            // subject, total_fee and notify_url, and nothing in it is signed.
            data = obj("paystr", "partner=\"" + s(st.seed, "alipay_partner") + "\"&out_trade_no=\"" + orderId
                    + "\"&subject=\"" + s(career, "career_name") + "\"&total_fee=\"" + s(kind, "money")
                    + "\"&notify_url=\"http://" + r.host + ":" + Integer.getInteger("standin.http.port", 80) + "/v4/alipayNotify/\"");
        } else {
            String nonce = st.randomHex(16), ts = String.valueOf(System.currentTimeMillis() / 1000);
            String appid = s(st.seed, "wx_appid"), partner = s(st.seed, "wx_partnerid"), prepay = "wx" + orderId;
            // WeChat Pay signs these fields as an upper-case MD5 (or HMAC-SHA256) digest with the
            // merchant API key appended; here the sign is the first 32 hex digits of SHA-256 over
            // them with no key, matching WeChat's only in length and case.
            String sign = Store.sha256("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                    + "&prepayid=" + prepay + "&timestamp=" + ts).substring(0, 32).toUpperCase();
            order.addProperty("prepay_id", prepay);
            data = obj("weixinPay", obj("appid", appid, "partnerid", partner, "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", sign));
        }
        return new Store.Ok("订单已生成", Store.json(data.toString()));
    }

    /** 支付宝的异步通知：本商户、金额相符的支付宝订单交易成功时，订单和该专业的报名一起记为已付 */
    private static Object alipayNotify(StandInServer.Req r) {
        Store st = r.store;
        if (!"TRADE_SUCCESS".equals(r.s("trade_status")) || !s(st.seed, "alipay_partner").equals(r.s("seller_id"))) {
            throw fail("通知无效");
        }
        JsonObject order = st.find("orders", "order_id", r.s("out_trade_no"), "service_provider", "alipay");
        if (order == null || !s(order, "money").equals(r.s("total_fee"))) throw fail("订单不存在");
        markPaid(st, order);
        return new Store.Ok("success", null);
    }

    /**
     * 微信支付的服务端（api.mch.weixin.qq.com，见 stubs/server/hosts）：用户在微信里为本商户发出的预支付单付了款，
     * 它如同通知商户一样把订单和该专业的报名记为已付；不是本商户发出的或已付的单子被拒绝
     */
    private static Object weixinPaid(StandInServer.Req r) {
        Store st = r.store;
        if (!s(st.seed, "wx_appid").equals(r.s("appid")) || !s(st.seed, "wx_partnerid").equals(r.s("partnerid"))) {
            throw fail("商户无效");
        }
        JsonObject order = st.find("orders", "prepay_id", r.s("prepayid"), "status", "unpaid");
        if (order == null) throw fail("预支付单不存在");
        markPaid(st, order);
        return new Store.Ok("success", null);
    }

    private static void markPaid(Store st, JsonObject order) {
        order.addProperty("status", "paid");
        JsonObject en = st.enrollment(l(order, "user_id"), l(order, "career_id"));
        if (en == null) {
            en = obj("user_id", l(order, "user_id"), "career_id", l(order, "career_id"), "at", System.currentTimeMillis());
            st.st("enrollments").add(en);
        }
        en.addProperty("paid", true);
    }
}
