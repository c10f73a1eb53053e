// Stand-in for WeChat Open SDK (com.tencent.mm.sdk.openapi): no WeChat client runs here. The client
// counts as installed only when the package com.tencent.mm is, as the SDK checks; sendReq hands the
// request over and answers true. On a device with the client, each request is answered as the client
// does, by starting the app's callback screen, whose handleIntent gives the response to its handler:
// - a sign-in (SendAuth.Req), once the user allowed it: a code for the app id and the device's WeChat user
//   from WeChat's OAuth server, to <package>.wxapi.WXEntryActivity. Only a test's own call to
//   setTestDenyNextAuth makes the user refuse.
// - a share (SendMessageToWX.Req): shared, to WXEntryActivity. Only setTestCancelNextShare makes the user cancel.
// - a payment (PayReq), to <package>.wxapi.WXPayEntryActivity: a billing stand-in, the user cancels. Only a test's
//   own call to setTestPayNextOrder makes the user pay; then it first tells WeChat Pay's server (the server
//   stand-in) of the paid prepay order, and answers paid only if that server knows the order.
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
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WXAPIFactory {

    private static final String AUTHORIZE = "https://api.weixin.qq.com/connect/oauth2/authorize";
    private static final String PAY_CONFIRM = "https://api.mch.weixin.qq.com/pay/confirm";
    private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final int TYPE_AUTH = 1, TYPE_SHARE = 2, TYPE_PAY = 5;

    /** 测试专用：下一次授权由用户拒绝 */
    private static volatile boolean testDenyNextAuth;

    /** 测试专用：下一次分享由用户取消；下一张预支付单由用户付款 */
    private static volatile boolean testCancelNextShare, testPayNextOrder;

    /** For tests only: the user refuses the next sign-in in WeChat. */
    public static void setTestDenyNextAuth() {
        testDenyNextAuth = true;
    }

    /** For tests only: the user cancels the next share in WeChat. */
    public static void setTestCancelNextShare() {
        testCancelNextShare = true;
    }

    /** For tests only: the user pays the next WeChat Pay order. */
    public static void setTestPayNextOrder() {
        testPayNextOrder = true;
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
            if (!isWXAppInstalled()) {
                return req != null;
            }
            if (req instanceof SendAuth.Req) {
                final SendAuth.Req auth = (SendAuth.Req) req;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        answerAuth(auth);
                    }
                }).start();
            } else if (req instanceof SendMessageToWX.Req) {
                answer("WXEntryActivity", TYPE_SHARE, testCancelNextShare ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK, null);
                testCancelNextShare = false;
            } else if (req instanceof PayReq) {
                final PayReq pay = (PayReq) req;
                final boolean pays = testPayNextOrder;
                testPayNextOrder = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        answer("WXPayEntryActivity", TYPE_PAY, pays ? confirmPaid(pay) : BaseResp.ErrCode.ERR_USER_CANCEL, null);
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
            answer("WXEntryActivity", TYPE_AUTH, errCode, code);
        }

        // 用户付款：微信支付的服务端收下这张预支付单的款项并通知商户；它不认识的单子付不了
        private int confirmPaid(PayReq req) {
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(PAY_CONFIRM).openConnection();
                http.setDoOutput(true);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(("appid=" + enc(req.appId) + "&partnerid=" + enc(req.partnerId) + "&prepayid="
                            + enc(req.prepayId)).getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = http.getInputStream()) {
                    boolean paid = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBoolean("success");
                    return paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
                }
            } catch (Exception e) {
                return BaseResp.ErrCode.ERR_COMM;
            }
        }

        // 带着回应启动本应用 wxapi 包里的回调页
        private void answer(String screen, int type, int errCode, String code) {
            String pkg = context.getPackageName();
            final Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi." + screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_ERRCODE, errCode).putExtra(EXTRA_CODE, code);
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
            BaseResp resp;
            int type = intent.getIntExtra(EXTRA_TYPE, TYPE_AUTH);
            if (type == TYPE_SHARE) {
                resp = new SendMessageToWX.Resp();
            } else if (type == TYPE_PAY) {
                resp = new PayResp();
            } else {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }

        private static String enc(String value) {
            return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
        }
    }
}
