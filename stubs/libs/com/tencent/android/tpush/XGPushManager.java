// Stand-in for Tencent XG push SDK (com.tencent.android.tpush): registers the device in memory, no
// push server. The token is made from the app's package and the device's ANDROID_ID, so it stays the
// same for one install; the callback arrives on the main thread as the SDK's would.
// pushTextMessage is the push service's side, for the host (a test or the start) to call: it
// delivers a message to a registered app as the service does, by a broadcast to the app's package.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class XGPushManager {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 当前注册得到的 token，未注册或已注销时为 null */
    private static String token;

    public static void registerPush(Context context) {
        registerPush(context, null);
    }

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final String newToken = makeToken(context);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (newToken == null) {
                    if (callback != null) callback.onFail(null, -1, "no context");
                    return;
                }
                token = newToken;
                if (callback != null) callback.onSuccess(newToken, 0);
            }
        });
    }

    public static void unregisterPush(Context context) {
        token = null;
    }

    /** 推送服务下发一条消息：只发给已注册的设备，返回是否下发 */
    public static boolean pushTextMessage(Context context, String title, String content, String customContent) {
        if (token == null) return false;
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra("title", title).putExtra("content", content).putExtra("custom_content", customContent);
        context.sendBroadcast(intent);
        return true;
    }

    public static void onActivityStoped(Activity activity) {
        // SDK 在此上报通知点击统计；这里没有推送服务器，无事可做
    }

    // 40 位十六进制，和信鸽 token 同长
    private static String makeToken(Context context) {
        if (context == null) return null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + ":" + androidId;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
