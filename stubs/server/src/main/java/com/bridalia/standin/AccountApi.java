/*
 * Stand-in for the app's server: accounts. Login (also QQ/WeChat login by openid), register and
 * find-password (v4, and the old v3/v2 paths the player's login screens call with GET query
 * strings), SMS codes, logout, profile, avatar, bound phone, password change, push token and the
 * app update check.
 */
package com.bridalia.standin;

import com.google.gson.JsonObject;

import java.util.Map;

import static com.bridalia.standin.Store.fail;
import static com.bridalia.standin.Store.obj;
import static com.bridalia.standin.Store.s;

class AccountApi {

    static void register(Map<String, StandInServer.Api> routes) {
        routes.put("/v4/login", AccountApi::login);
        routes.put("/v3/login", r -> login(r, r.s("userName"), r.s("password")));
        routes.put("/v4/checkPhone", AccountApi::checkPhone);
        routes.put("/v4/register", AccountApi::registerV4);
        routes.put("/v4/findPassword", AccountApi::findPassword);
        routes.put("/v4/logout", AccountApi::logout);
        routes.put("/v4/checkMobile", AccountApi::checkMobile);
        routes.put("/v4/bindMobile", AccountApi::bindMobile);
        routes.put("/v4/checkPassword", AccountApi::checkPassword);
        routes.put("/v4/modifyPassword", AccountApi::modifyPassword);
        routes.put("/v4/infoChoices", r -> r.store.seed.get("info_choices"));
        routes.put("/v4/submitUserInfo", AccountApi::submitUserInfo);
        routes.put("/v4/updateAvatar", AccountApi::updateAvatar);
        routes.put("/v4/updatePushToken", AccountApi::updatePushToken);
        routes.put("/v4/checkUpdate", AccountApi::checkUpdate);
        routes.put("/v3/regPhone", AccountApi::regPhone);
        routes.put("/v2/regEmail", AccountApi::regEmail);
        routes.put("/v2/forgetPwd", AccountApi::forgetPwd);
        routes.put("/v2/resetPwd", AccountApi::resetPwd);
    }

    private static Object login(StandInServer.Req r) {
        if (!r.has("openid")) return login(r, r.s("account"), r.p.get("password"));
        return thirdLogin(r);
    }

    /**
     * QQ / 微信登录：openid + token + partner。登录该 openid 绑定的账号，第一次用时为它开一个新账号；
     * 同时带 account/password 时（绑定页）先按密码登录，再把这个 openid 绑到该账号上
     */
    private static Object thirdLogin(StandInServer.Req r) {
        String partner = r.s("partner"), openid = r.s("openid"), key = partner + "_openid";
        if (!"qq".equals(partner) && !"wechat".equals(partner)) throw fail("不支持的登录方式");
        r.need("token", "授权失败，请重试");
        if (r.has("account")) {
            Object out = login(r, r.s("account"), r.p.get("password"));
            for (JsonObject o : r.store.all("accounts", key, openid)) o.remove(key);
            r.store.accountByName(r.s("account")).addProperty(key, openid);
            return out;
        }
        JsonObject a = r.store.find("accounts", key, openid);
        if (a == null) {
            long uid = r.store.nextId("accounts", "user_id", 10000);
            String nick = ("qq".equals(partner) ? "QQ用户" : "微信用户") + openid.substring(Math.max(0, openid.length() - 4));
            a = obj("user_id", uid, "mobile", "", "email", "", "password_sha256", "", "nick_name", nick,
                    "avatar", "http://www.learnhub.example/uploads/avatar/" + uid + ".png", key, openid,
                    "at", System.currentTimeMillis());
            r.store.st("accounts").add(a);
        }
        return session(r, a, "登录成功");
    }

    private static Object login(StandInServer.Req r, String name, String password) {
        if (name == null || name.isEmpty()) throw fail("请输入账号");
        JsonObject a = r.store.accountByName(name);
        if (a == null) throw fail("账号不存在");
        if (password == null || !Store.sha256(password).equals(s(a, "password_sha256"))) throw fail("账号或密码错误");
        return session(r, a, "登录成功");
    }

    /** 登录：开新会话并种 cookie，返回账号 */
    private static Object session(StandInServer.Req r, JsonObject a, String message) {
        String sid = r.store.login(a);
        r.setCookie = sid;
        return new Store.Ok(message, r.store.accountJson(a, sid));
    }

    /** type 0 注册（号码须未注册），type 1 找回密码（号码须已注册） */
    private static Object checkPhone(StandInServer.Req r) {
        String phone = r.need("account", "请输入手机号");
        if (!Store.isMobile(phone)) throw fail("请输入正确的手机号");
        boolean forRegister = r.l("type") == 0;
        JsonObject a = r.store.accountByName(phone);
        if (forRegister && a != null) throw fail("该手机号已注册");
        if (!forRegister && a == null) throw fail("该手机号未注册");
        r.store.sendCode(forRegister ? "register" : "reset", phone);
        return new Store.Ok("验证码已发送", null);
    }

    private static Object registerV4(StandInServer.Req r) {
        String phone = r.need("account", "请输入手机号");
        if (r.store.accountByName(phone) != null) throw fail("该手机号已注册");
        r.store.checkCode("register", phone, r.s("mobile_code"), true);
        JsonObject a = r.store.createAccount(phone, null, r.p.get("password"));
        return session(r, a, "注册成功");
    }

    private static Object findPassword(StandInServer.Req r) {
        String phone = r.need("account", "请输入手机号");
        JsonObject a = r.store.accountByName(phone);
        if (a == null) throw fail("该手机号未注册");
        String pwd = r.p.get("password");
        if (pwd == null || pwd.length() < 6) throw fail("密码不得少于6位");
        r.store.checkCode("reset", phone, r.s("mobile_code"), true);
        a.addProperty("password_sha256", Store.sha256(pwd));
        return new Store.Ok("密码已重置", null);
    }

    private static Object logout(StandInServer.Req r) {
        r.uid();
        r.store.logout(r.sid);
        r.setCookie = null;
        return new Store.Ok("已退出登录", null);
    }

    private static Object checkMobile(StandInServer.Req r) {
        long uid = r.user();
        String mobile = r.need("mobile", "请输入手机号");
        if (!Store.isMobile(mobile)) throw fail("请输入正确的手机号");
        JsonObject other = r.store.accountByName(mobile);
        if (other != null && Store.l(other, "user_id") != uid) throw fail("该手机号已被其他账号绑定");
        r.store.sendCode("bind" + uid, mobile);
        return new Store.Ok("验证码已发送", null);
    }

    private static Object bindMobile(StandInServer.Req r) {
        long uid = r.user();
        String mobile = r.need("mobile", "请输入手机号");
        r.store.checkCode("bind" + uid, mobile, r.s("mobile_code"), true);
        JsonObject a = r.store.account(uid);
        a.addProperty("mobile", mobile);
        return new Store.Ok("绑定成功", r.store.accountJson(a, r.sid));
    }

    private static Object checkPassword(StandInServer.Req r) {
        JsonObject a = r.store.account(r.user());
        String pwd = r.p.get("password");
        if (pwd == null || !Store.sha256(pwd).equals(s(a, "password_sha256"))) throw fail("原密码错误");
        return new Store.Ok("密码正确", null);
    }

    private static Object modifyPassword(StandInServer.Req r) {
        JsonObject a = r.store.account(r.user());
        String old = r.p.get("old_password"), pwd = r.p.get("new_password");
        if (old == null || !Store.sha256(old).equals(s(a, "password_sha256"))) throw fail("原密码错误");
        if (pwd == null || pwd.length() < 6) throw fail("新密码不得少于6位");
        a.addProperty("password_sha256", Store.sha256(pwd));
        return new Store.Ok("密码修改成功", null);
    }

    /** 只改带来的字段：基本信息 nick_name / school / gender / degree / birthday，详细信息 real_name / qq / work_city 等 */
    private static Object submitUserInfo(StandInServer.Req r) {
        JsonObject a = r.store.account(r.user());
        int changed = 0;
        for (String k : new String[]{"nick_name", "school", "gender", "degree", "birthday", "real_name", "qq",
                "work_city", "in_service", "service_year", "study_goal", "study_base"}) {
            if (r.p.containsKey(k)) {
                String v = r.s(k);
                if (k.equals("nick_name") && (v.isEmpty() || v.length() > 20)) throw fail("昵称长度为1-20个字");
                if ((k.equals("gender") || k.equals("degree")) && r.store.choiceName(k, v).isEmpty()) throw fail("选项不存在");
                a.addProperty(k, v);
                changed++;
            }
        }
        if (changed == 0) throw fail("没有要修改的内容");
        return new Store.Ok("修改成功", r.store.accountJson(a, r.sid));
    }

    /** 头像：multipart 字段 avatar，存成上传图片，账号头像改成它的地址 */
    private static Object updateAvatar(StandInServer.Req r) {
        JsonObject a = r.store.account(r.user());
        if (!r.files.containsKey("avatar")) throw fail("没有收到头像");
        String url = ServiceApi.saveImage(r, "avatar");
        a.addProperty("avatar", url);
        return new Store.Ok("头像修改成功", obj("avatar", url));
    }

    private static Object updatePushToken(StandInServer.Req r) {
        JsonObject a = r.store.account(r.user());
        a.addProperty("push_token", r.s("pushToken") == null ? "" : r.s("pushToken"));
        StandInServer.log("push token of " + r.user() + ": " + s(a, "push_token"));
        return null;
    }

    /** 有新版本时 success=true 并带 new_version */
    private static Object checkUpdate(StandInServer.Req r) {
        JsonObject latest = r.store.seed.getAsJsonObject("latest_version");
        if (compare(s(latest, "vno"), r.s("currVno")) <= 0) throw new Store.Fail("204", "已是最新版本", null);
        return obj("new_version", latest);
    }

    static int compare(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Store.parseLong(x[i]) : 0, q = i < y.length ? Store.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    /** v3 手机注册三步：1 发码，2 验码，3 设密码并登录 */
    private static Object regPhone(StandInServer.Req r) {
        String phone = r.need("phoneNum", "请输入手机号码");
        if (!Store.isMobile(phone)) throw fail("请输入正确的手机号码");
        if (r.store.accountByName(phone) != null) throw fail("该手机号已注册");
        long step = r.l("step");
        if (step == 1) {
            r.store.sendCode("register", phone);
            return new Store.Ok("验证码已发送", null);
        }
        r.store.checkCode("register", phone, r.s("vcode"), step == 3);
        if (step == 2) return new Store.Ok("验证码正确", null);
        if (step != 3) throw fail("步骤错误");
        return session(r, r.store.createAccount(phone, null, r.p.get("password")), "注册成功");
    }

    private static Object regEmail(StandInServer.Req r) {
        String email = r.need("userName", "请输入邮箱");
        if (!Store.isEmail(email)) throw fail("请输入正确的邮箱");
        if (r.store.accountByName(email) != null) throw fail("该邮箱已注册");
        return session(r, r.store.createAccount(null, email, r.p.get("password")), "注册成功");
    }

    /** 手机账号发短信验证码（type 1），邮箱账号发邮件验证码（type 2） */
    private static Object forgetPwd(StandInServer.Req r) {
        String name = r.need("userName", "请输入账号");
        JsonObject a = r.store.accountByName(name);
        if (a == null) throw fail("账号不存在");
        boolean phone = Store.isMobile(name);
        r.store.sendCode("reset", name);
        return new Store.Ok(phone ? "验证码已发送" : "验证码已发送到邮箱 " + name, obj("type", phone ? 1 : 2));
    }

    private static Object resetPwd(StandInServer.Req r) {
        String name = r.need("userName", "请输入账号");
        JsonObject a = r.store.accountByName(name);
        if (a == null) throw fail("账号不存在");
        String pwd = r.p.get("newPwd");
        if (pwd == null || pwd.length() < 6) throw fail("密码不得少于6位");
        r.store.checkCode("reset", name, r.s("vcode"), true);
        a.addProperty("password_sha256", Store.sha256(pwd));
        return new Store.Ok("密码已重置", null);
    }
}
