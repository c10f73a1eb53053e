/*
 * Stand-in for WeChat's OAuth server (its host name is in stubs/server/hosts). When the user allows a
 * sign-in, the WeChat client stand-in (stubs/libs com.tencent.mm) gets a code from
 * /connect/oauth2/authorize for the app id and the device's WeChat user; /sns/oauth2/access_token
 * exchanges a code it issued, once, with that app id and a secret, for the user's openid in that app
 * and a fresh access token. An unknown or used code is refused. Replies are WeChat's plain JSON.
 */
package com.bridalia.standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static com.bridalia.standin.Store.obj;

class WeChatOAuth {

    static final String HOST = "api.weixin.qq.com";

    /** code -> {appid, openid, scope} */
    private static final Map<String, String[]> CODES = new HashMap<>();

    static synchronized String answer(StandInServer.Req r) {
        JsonObject out;
        if (r.path.equals("/connect/oauth2/authorize") && r.has("appid")) {
            String code = r.store.randomHex(16);
            String openid = "o" + Store.sha256(r.s("appid") + "|" + r.s("user")).substring(0, 27);
            CODES.put(code, new String[]{r.s("appid"), openid, r.s("scope")});
            out = obj("code", code, "state", r.s("state"));
        } else if (r.path.equals("/sns/oauth2/access_token")) {
            // Codes here never expire until used, while WeChat's lapse after five minutes.
            String[] issued = CODES.remove(String.valueOf(r.s("code")));
            if (issued == null || !issued[0].equals(r.s("appid"))) {
                out = obj("errcode", 40029, "errmsg", "invalid code");
            } else if (!r.has("secret")) {
                out = obj("errcode", 41004, "errmsg", "appsecret missing");
            } else {
                out = obj("access_token", r.store.randomHex(32), "expires_in", 7200,
                        "refresh_token", r.store.randomHex(32), "openid", issued[1], "scope", issued[2]);
            }
        } else {
            out = obj("errcode", 40066, "errmsg", "invalid url");
        }
        StandInServer.log(r.method + " " + r.host + r.path + " -> " + (out.has("errcode") ? out : "ok"));
        return out.toString();
    }
}
