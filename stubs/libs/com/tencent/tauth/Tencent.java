// Stand-in for Tencent QQ Connect SDK (com.tencent.tauth): no QQ client and no network here.
// login hands back an identity made from the app id, the caller's package and the scope; shareToQQ /
// shareToQzone check the share Bundle as the SDK does and then report the share as done, as the SDK
// does once the user has shared and come back. Results arrive on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.open.utils.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Tencent {

    // SDK 的参数错误码
    private static final int ERROR_PARAM = -6;
    private static final String EXPIRES_IN = "7776000"; // 90 天，QQ 授权的有效期

    private static Tencent instance;

    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** 同一 appId 共用一个实例，和 SDK 一样 */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !TextUtils.equals(instance.appId, appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
        }
        expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        String user = activity.getPackageName() + "|" + appId;
        final String newOpenId = hex("MD5", user).toUpperCase();
        final String token = hex("MD5", user + "|" + scope + "|" + System.currentTimeMillis()).toUpperCase();
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject values = new JSONObject();
                try {
                    values.put("ret", 0);
                    values.put("openid", newOpenId);
                    values.put("access_token", token);
                    values.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                }
                setAccessToken(token, EXPIRES_IN);
                setOpenId(newOpenId);
                listener.onComplete(values);
            }
        });
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    // 图文分享（req_type 1）要有标题和跳转链接，缺了 SDK 回 onError(-6)
    private void share(final Bundle params, final IUiListener listener) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (params.getInt("req_type", 1) == 1
                        && (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl")))) {
                    listener.onError(new UiError(ERROR_PARAM, "传入参数有误!", "title or targetUrl is empty"));
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", 0);
                } catch (JSONException e) {
                }
                listener.onComplete(result);
            }
        });
    }

    /** Intent 里 key_response 是 SDK 的 JSON 结果；没有结果即用户取消 */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || listener == null) {
            return false;
        }
        String response = data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "服务器返回数据格式有误!", response));
        }
        return true;
    }

    /** 只处理 SDK 自己的请求码：11101 登录，10102 授权，10103 QQ 分享，10104 空间分享 */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != 11101 && requestCode != 10102 && requestCode != 10103 && requestCode != 10104) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED && listener != null) {
            listener.onCancel();
            return true;
        }
        return handleResultData(data, listener);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
