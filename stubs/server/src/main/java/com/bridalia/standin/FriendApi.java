/*
 * Stand-in for the app's server: people and relations. Who follows whom is the state table
 * "follows" ({user_id follows target_id}); the logged-in learner's friends are those who follow
 * each other with them. A person's profile (counts, whether the learner follows them, their
 * careers), their dynamics (lessons they studied, comments they wrote) and follow/unfollow.
 */
package com.bridalia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.bridalia.standin.Store.fail;
import static com.bridalia.standin.Store.l;
import static com.bridalia.standin.Store.obj;
import static com.bridalia.standin.Store.s;

class FriendApi {

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(Map<String, StandInServer.Api> routes) {
        routes.put("/v3/getMyRelationship", FriendApi::relationship);
        routes.put("/v3/getUserCenterDetail", r -> detail(r, r.s("userId")));
        routes.put("/v3/getRelationshipInfo", r -> detail(r, r.s("targetId")));
        routes.put("/v3/getDynamic", FriendApi::dynamics);
        routes.put("/v3/followState", FriendApi::follow);
    }

    private static boolean follows(Store st, long from, long to) {
        return st.find("follows", "user_id", from, "target_id", to) != null;
    }

    private static JsonObject person(StandInServer.Req r, String id) {
        JsonObject a = r.store.account(Store.parseLong(id));
        if (a == null) throw fail("用户不存在");
        return a;
    }

    /** type 0 好友（互相关注），1 我关注的，2 关注我的；新近的在前 */
    private static Object relationship(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        String type = r.s("type");
        if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) throw fail("参数错误");
        List<JsonObject> rows = "2".equals(type) ? st.all("follows", "target_id", uid) : st.all("follows", "user_id", uid);
        rows.sort(Comparator.comparingLong((JsonObject f) -> l(f, "at")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject f : rows) {
            long other = "2".equals(type) ? l(f, "user_id") : l(f, "target_id");
            if ("0".equals(type) && !follows(st, other, uid)) continue;
            JsonObject a = st.account(other);
            list.add(obj("user_id", other, "nickname", s(a, "nick_name"), "avatar", s(a, "avatar"), "type", 1,
                    "title", st.choiceName("is_work", s(a, "in_service"))));
        }
        return obj("list", list);
    }

    /** FriendDetailItem：is_follow 指当前登录的学员是否关注了此人 */
    private static Object detail(StandInServer.Req r, String id) {
        Store st = r.store;
        JsonObject a = person(r, id);
        long pid = l(a, "user_id");
        Long uid = r.uid();
        JsonArray careers = new JsonArray();
        for (JsonObject en : st.all("enrollments", "user_id", pid)) {
            JsonObject c = st.careers.get(l(en, "career_id"));
            careers.add(obj("career_id", l(c, "career_id"), "name", s(c, "career_name"), "img_url", s(c, "img_url"),
                    "student_count", String.valueOf(l(c, "base_students") + st.all("enrollments", "career_id", l(c, "career_id")).size())));
        }
        return obj("user_id", pid, "nickname", s(a, "nick_name"), "avatar", s(a, "avatar"), "type", 1, "is_teacher", 0,
                "is_follow", uid != null && follows(st, uid, pid) ? 1 : 0,
                "job", st.choiceName("is_work", s(a, "in_service")), "location", s(a, "work_city"), "desc", s(a, "school"),
                "fans_count", st.all("follows", "target_id", pid).size(), "follow_count", st.all("follows", "user_id", pid).size(),
                "career_list", careers);
    }

    /** 此人的动态：学过的课时、写的评论，新近的在前，分页 */
    private static Object dynamics(StandInServer.Req r) {
        Store st = r.store;
        JsonObject a = person(r, r.s("userId"));
        long pid = l(a, "user_id");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject w : st.all("watched", "user_id", pid)) all.add(dynamic(st, a, w, "学习了课时", ""));
        for (JsonObject c : st.all("comments", "user_id", pid)) all.add(dynamic(st, a, c, "评论了课时", s(c, "desc")));
        all.sort(Comparator.comparingLong((JsonObject d) -> l(d, "at")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject d : LearnApi.page(all, r, 15)) {
            d.remove("at");
            list.add(d);
        }
        return obj("list", list);
    }

    /** 一条动态，目标是课时所在的课程（target_type 4，target_desc 为课时 id） */
    private static JsonObject dynamic(Store st, JsonObject a, JsonObject rec, String action, String content) {
        long lid = l(rec, "lesson_id");
        JsonObject course = st.lessonCourse.get(lid);
        return obj("user_id", l(a, "user_id"), "nickname", s(a, "nick_name"), "avatar", s(a, "avatar"), "type", 1,
                "action_type", action, "content", content, "happen_time", Store.fmt(l(rec, "at"), TIME), "at", l(rec, "at"),
                "praise_count", "0", "reply_count", "0", "watch_count", "0",
                "target", obj("target_type", 4, "target_id", l(course, "course_id"), "target_desc", String.valueOf(lid),
                        "target_name", s(st.lessons.get(lid), "video_name"), "target_img", ""));
    }

    /** action 1：type 1 关注，type 0 取消关注 */
    private static Object follow(StandInServer.Req r) {
        Store st = r.store;
        long uid = r.user();
        long target = l(person(r, r.s("targetId")), "user_id");
        if (!"1".equals(r.s("action"))) throw fail("参数错误");
        if (target == uid) throw fail("不能关注自己");
        JsonObject f = st.find("follows", "user_id", uid, "target_id", target);
        if ("1".equals(r.s("type"))) {
            if (f == null) st.st("follows").add(obj("user_id", uid, "target_id", target, "at", System.currentTimeMillis()));
            return new Store.Ok("关注成功", null);
        }
        if (!"0".equals(r.s("type"))) throw fail("参数错误");
        if (f != null) st.st("follows").remove(f);
        return new Store.Ok("取消关注成功", null);
    }
}
