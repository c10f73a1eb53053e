/*
 * Stand-in for the app's server: the data store. It loads the seed (catalogue plus the starting
 * state) and keeps every change that requests make, in memory, as Gson JsonObjects.
 */
package com.bridalia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** 业务错误：code "401" 未登录，其他为失败 */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final JsonElement data;

        Fail(String code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** 成功时要带的提示语 */
    public static class Ok {
        final String message;
        final JsonElement data;

        Ok(String message, JsonElement data) {
            this.message = message;
            this.data = data;
        }
    }

    public static Fail fail(String message) {
        return new Fail("400", message, null);
    }

    final long startedAt = System.currentTimeMillis();
    final SecureRandom random = new SecureRandom();
    final JsonObject seed;
    final JsonObject state;

    final Map<Long, JsonObject> careers = new LinkedHashMap<>();
    final Map<Long, JsonObject> tasks = new LinkedHashMap<>();
    final Map<Long, JsonObject> taskCareer = new HashMap<>();
    final Map<Long, JsonObject> taskStage = new HashMap<>();
    final Map<Long, List<JsonObject>> careerTasks = new HashMap<>();
    final Map<Long, JsonObject> items = new HashMap<>();
    final Map<Long, JsonObject> itemTask = new HashMap<>();
    final Map<Long, JsonObject> courses = new LinkedHashMap<>();
    final Map<Long, JsonObject> lessons = new LinkedHashMap<>();
    final Map<Long, JsonObject> lessonCourse = new HashMap<>();
    final Map<Long, JsonObject> papers = new HashMap<>();
    final Map<Long, JsonObject> projects = new HashMap<>();
    final Map<Long, JsonObject> teachers = new HashMap<>();

    // 会话：SESSIONID -> user_id；lastSid 为本机最近一次登录
    final Map<String, Long> sessions = new HashMap<>();
    String lastSid;
    // 短信验证码：用途:号码 -> {code, at}
    final Map<String, String[]> smsCodes = new HashMap<>();
    // 上传的图片：文件名 -> 字节
    final Map<String, byte[]> uploads = new HashMap<>();

    Store(JsonObject seed) {
        this.seed = seed;
        resolveOffsets(seed);
        this.state = seed.getAsJsonObject("state");
        for (JsonElement e : arr(seed, "teachers")) teachers.put(l(e, "teacher_id"), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "papers")) papers.put(l(e, "paper_id"), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "projects")) projects.put(l(e, "project_id"), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "courses")) {
            JsonObject c = e.getAsJsonObject();
            courses.put(l(c, "course_id"), c);
            for (JsonElement le : arr(c, "lessons")) {
                lessons.put(l(le, "lesson_id"), le.getAsJsonObject());
                lessonCourse.put(l(le, "lesson_id"), c);
            }
        }
        for (JsonElement e : arr(seed, "careers")) {
            JsonObject c = e.getAsJsonObject();
            long cid = l(c, "career_id");
            careers.put(cid, c);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement se : arr(c, "stages")) {
                for (JsonElement te : arr(se.getAsJsonObject(), "tasks")) {
                    JsonObject t = te.getAsJsonObject();
                    long tid = l(t, "stage_task_id");
                    tasks.put(tid, t);
                    taskCareer.put(tid, c);
                    taskStage.put(tid, se.getAsJsonObject());
                    list.add(t);
                    for (JsonElement ie : arr(t, "items")) {
                        items.put(l(ie, "item_id"), ie.getAsJsonObject());
                        itemTask.put(l(ie, "item_id"), t);
                    }
                }
            }
            careerTasks.put(cid, list);
        }
    }

    /** 种子里的相对时间 xxx_offset_min（相对服务启动，分钟）换算成绝对毫秒 xxx */
    private void resolveOffsets(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) {
                if (!k.endsWith("_offset_min")) continue;
                o.addProperty(k.substring(0, k.length() - "_offset_min".length()), startedAt + o.get(k).getAsLong() * 60000L);
                o.remove(k);
            }
            for (Map.Entry<String, JsonElement> en : o.entrySet()) resolveOffsets(en.getValue());
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) resolveOffsets(c);
        }
    }

    static Store load() throws Exception {
        String prop = System.getProperty("standin.seed");
        InputStream in = null;
        if (prop != null) {
            in = Files.newInputStream(Paths.get(prop));
        } else {
            in = Store.class.getClassLoader().getResourceAsStream("standin/seed.json");
            Path file = Paths.get("stubs/server/src/main/resources/standin/seed.json");
            if (in == null && Files.exists(file)) in = Files.newInputStream(file);
        }
        if (in == null) throw new IllegalStateException("seed not found: standin/seed.json");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    // ---------------- JSON 小工具 ----------------

    /** obj("k1", v1, "k2", v2, ...) */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(json(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static long l(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String s(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean b(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    JsonArray st(String name) {
        return arr(state, name);
    }

    /** 在状态表里按字段查第一条 */
    JsonObject find(String table, Object... kv) {
        for (JsonElement e : st(table)) if (match(e.getAsJsonObject(), kv)) return e.getAsJsonObject();
        return null;
    }

    List<JsonObject> all(String table, Object... kv) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st(table)) if (match(e.getAsJsonObject(), kv)) out.add(e.getAsJsonObject());
        return out;
    }

    private static boolean match(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            JsonElement e = o.get((String) kv[i]);
            if (e == null || e.isJsonNull() || !e.getAsString().equals(String.valueOf(kv[i + 1]))) return false;
        }
        return true;
    }

    long nextId(String table, String field, long base) {
        long max = base;
        for (JsonElement e : st(table)) max = Math.max(max, l(e, field));
        return max + 1;
    }

    static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    static String week(long ms) {
        return new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"}[
                java.time.Instant.ofEpochMilli(ms).atZone(java.time.ZoneId.systemDefault()).getDayOfWeek().getValue() % 7];
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------- 账号与会话 ----------------

    JsonObject account(long userId) {
        return find("accounts", "user_id", userId);
    }

    JsonObject accountByName(String name) {
        if (name == null || name.isEmpty()) return null;
        for (JsonElement e : st("accounts")) {
            if (name.equals(s(e, "mobile")) || name.equalsIgnoreCase(s(e, "email"))) return e.getAsJsonObject();
        }
        return null;
    }

    String login(JsonObject account) {
        String sid = randomHex(16);
        sessions.put(sid, l(account, "user_id"));
        lastSid = sid;
        return sid;
    }

    /** 明确带来的会话（cookie 或 token）有效就用它，否则用本机最近一次登录 */
    String resolveSid(String cookieSid, String token) {
        if (cookieSid != null && sessions.containsKey(cookieSid)) return cookieSid;
        if (token != null && sessions.containsKey(token)) return token;
        return lastSid != null && sessions.containsKey(lastSid) ? lastSid : null;
    }

    void logout(String sid) {
        if (sid == null) return;
        sessions.remove(sid);
        if (sid.equals(lastSid)) lastSid = null;
    }

    /** 同一份账号 JSON 同时给 v4（V4Account）和 v2（AccountInfo）用 */
    JsonObject accountJson(JsonObject a, String sid) {
        long uid = l(a, "user_id");
        boolean bind = !s(a, "mobile").isEmpty();
        boolean base = !s(a, "nick_name").isEmpty() && !s(a, "gender").isEmpty() && !s(a, "degree").isEmpty();
        boolean complete = base && !s(a, "school").isEmpty() && !s(a, "birthday").isEmpty();
        int type = 0;
        for (JsonObject en : all("enrollments", "user_id", uid)) if (b(en, "paid")) type = 1;
        return obj("user_id", uid, "token", sid, "UUID", sid,
                "nick_name", s(a, "nick_name"), "nickname", s(a, "nick_name"),
                "avatar", s(a, "avatar"), "type", type,
                "mobile", s(a, "mobile"), "phone", s(a, "mobile"), "email", s(a, "email"),
                "isBindMobile", bind, "bindMobile", bind,
                "isComplete", complete, "complete", complete,
                "isBaseComplete", base, "baseComplete", base,
                "school", s(a, "school"), "gender", s(a, "gender"), "genderTxt", choiceName("gender", s(a, "gender")),
                "degree", s(a, "degree"), "degreeTxt", choiceName("degree", s(a, "degree")),
                // an unset birthday is null, as the app expects of a date it has not got (V4ProfileEditActivity)
                "birthday", s(a, "birthday").isEmpty() ? null : s(a, "birthday"), "real_name", s(a, "real_name"),
                "qq", s(a, "qq"), "QQ", s(a, "qq"), "work_city", s(a, "work_city"),
                "in_service", s(a, "in_service"), "service_year", s(a, "service_year"),
                "study_goal", s(a, "study_goal"), "study_base", s(a, "study_base"));
    }

    String choiceName(String kind, String id) {
        for (JsonElement e : arr(seed.getAsJsonObject("info_choices"), kind)) {
            if (s(e, "id").equals(id)) return s(e, "name");
        }
        return "";
    }

    /** 发送验证码：随机 6 位，打印到日志 */
    void sendCode(String purpose, String target) {
        String code = randomDigits(6);
        smsCodes.put(purpose + ":" + target, new String[]{code, String.valueOf(System.currentTimeMillis())});
        StandInServer.log("SMS/mail code for " + target + " (" + purpose + "): " + code);
    }

    /** 校验验证码（10 分钟内有效）；consume 为 true 时用过即作废 */
    void checkCode(String purpose, String target, String code, boolean consume) {
        String[] c = smsCodes.get(purpose + ":" + target);
        if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > 600_000L) throw fail("请先获取验证码");
        if (!c[0].equals(code)) throw fail("验证码错误");
        if (consume) smsCodes.remove(purpose + ":" + target);
    }

    static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    JsonObject createAccount(String mobile, String email, String password) {
        if (password == null || password.length() < 6) throw fail("密码不得少于6位");
        long uid = nextId("accounts", "user_id", 10000);
        String name = mobile != null ? "学员" + mobile.substring(7) : email.substring(0, email.indexOf('@'));
        JsonObject a = obj("user_id", uid, "mobile", mobile == null ? "" : mobile, "email", email == null ? "" : email,
                "password_sha256", sha256(password), "nick_name", name,
                "avatar", "http://www.learnhub.example/uploads/avatar/" + uid + ".png",
                "at", System.currentTimeMillis());
        st("accounts").add(a);
        return a;
    }

    // ---------------- 目录小工具 ----------------

    JsonObject teacherJson(long teacherId) {
        JsonObject t = teachers.get(teacherId);
        if (t == null) return null;
        return obj("teacher_id", teacherId, "teacher_name", s(t, "teacher_name"), "teacher_avatar", s(t, "teacher_avatar"),
                "teacher_description", s(t, "teacher_description"), "is_gz", 0);
    }

    String videoUrl(long lessonId) {
        return "http://www.learnhub.example/media/" + lessonId + ".mp4";
    }

    /** 学过某课程（看过其中任一课时）的人数 */
    int learners(JsonObject course) {
        java.util.Set<Long> users = new java.util.HashSet<>();
        for (JsonElement le : arr(course, "lessons")) {
            for (JsonObject w : all("watched", "lesson_id", l(le, "lesson_id"))) users.add(l(w, "user_id"));
        }
        return (int) l(course, "base_learners") + users.size();
    }

    boolean favorite(Long uid, long lessonId) {
        return uid != null && find("collections", "user_id", uid, "lesson_id", lessonId) != null;
    }

    /** V4Course 摘要 */
    JsonObject courseJson(JsonObject c, Long uid) {
        int n = learners(c);
        boolean fav = false;
        for (JsonElement le : arr(c, "lessons")) fav |= favorite(uid, l(le, "lesson_id"));
        return obj("course_id", l(c, "course_id"), "course_name", s(c, "course_name"), "img_url", s(c, "img_url"),
                "student_count", n, "study_number", n, "is_favorite", fav ? 1 : 0);
    }

    /** V4Video；useritem_id 即课时 id（用户由会话决定） */
    JsonObject videoJson(JsonObject lesson, Long uid) {
        long lid = l(lesson, "lesson_id");
        JsonObject c = lessonCourse.get(lid);
        boolean done = uid != null && find("watched", "user_id", uid, "lesson_id", lid) != null;
        return obj("video_id", lid, "lesson_id", lid, "course_id", l(c, "course_id"), "video_name", s(lesson, "video_name"),
                "video_url", videoUrl(lid), "useritem_id", lid, "useritem_is_done", done, "is_watch", done,
                "is_favorite", favorite(uid, lid) ? 1 : 0, "study_number", learners(c),
                "teacher_info", teacherJson(l(c, "teacher_id")));
    }

    JsonObject enrollment(Long uid, long careerId) {
        return uid == null ? null : find("enrollments", "user_id", uid, "career_id", careerId);
    }

    /** V41Career（登录时带上 is_classed / is_payed） */
    JsonObject careerJson(JsonObject c, Long uid) {
        long cid = l(c, "career_id");
        JsonObject en = enrollment(uid, cid);
        return obj("career_id", cid, "career_name", s(c, "career_name"), "career_url", s(c, "career_url"),
                "img_url", s(c, "img_url"), "small_img_url", s(c, "small_img_url"),
                "student_count", l(c, "base_students") + all("enrollments", "career_id", cid).size(),
                "status", s(c, "status"), "is_classed", en != null, "is_payed", en != null && b(en, "paid"),
                "is_can_pay", l(c, "is_can_pay"));
    }

    JsonObject careerOf(String careerId) {
        JsonObject c = careerId == null ? null : careers.get(parseLong(careerId));
        if (c == null) throw fail("课程不存在");
        return c;
    }

    static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void message(long uid, int type, String nick, String avatar, String content) {
        st("messages").add(obj("msg_id", nextId("messages", "msg_id", 0), "user_id", uid, "type", type,
                "nick_name", nick, "avatar", avatar, "content", content, "at", System.currentTimeMillis()));
    }
}
