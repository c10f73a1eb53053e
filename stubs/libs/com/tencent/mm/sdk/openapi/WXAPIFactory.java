// Stand-in for WeChat Open SDK (com.tencent.mm.sdk.openapi): no WeChat client runs here. The client
// counts as installed only when the package com.tencent.mm is, as the SDK checks; sendReq hands the
// request over and answers true. A sign-in (SendAuth.Req) on a device with the client is answered as
// the client does once the user allowed it: a code for the app id and the device's WeChat user from
// WeChat's OAuth server, handed to the app's <package>.wxapi.WXEntryActivity, whose handleIntent gives
// the response to its handler. Only a test's own call to setTestDenyNextAuth makes the user refuse.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WXAPIFactory {

    private static final String AUTHORIZE = "https://api.weixin.qq.com/connect/oauth2/authorize";
    private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";

    /** 测试专用：下一次授权由用户拒绝 */
    private static volatile boolean testDenyNextAuth;

    /** For tests only: the user refuses the next sign-in in WeChat. */
    public static void setTestDenyNextAuth() {
        testDenyNextAuth = true;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static class WXApi implements IWXAPI {

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        // 注册需要微信客户端在场
        @Override
        public boolean registerApp(String appId) {
            if (!isWXAppInstalled()) {
                return false;
            }
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendAuth.Req && isWXAppInstalled()) {
                final SendAuth.Req auth = (SendAuth.Req) req;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        answerAuth(auth);
                    }
                }).start();
            }
            return req != null;
        }

        // 用户在微信里允许后，客户端向 OAuth 服务取 code，再带着回应启动本应用的 WXEntryActivity
        private void answerAuth(SendAuth.Req req) {
            int errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
            String code = null;
            if (!testDenyNextAuth) {
                try {
                    String user = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    URL url = new URL(AUTHORIZE + "?appid=" + enc(appId) + "&scope=" + enc(req.scope)
                            + "&state=" + enc(req.state) + "&user=" + enc(user));
                    try (InputStream in = url.openStream()) {
                        code = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("code");
                    }
                    errCode = BaseResp.ErrCode.ERR_OK;
                } catch (Exception e) {
                    errCode = BaseResp.ErrCode.ERR_COMM;
                }
            }
            testDenyNextAuth = false;
            String pkg = context.getPackageName();
            final Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_ERRCODE, errCode).putExtra(EXTRA_CODE, code);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }

        private static String enc(String value) {
            return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
        }
    }
}
