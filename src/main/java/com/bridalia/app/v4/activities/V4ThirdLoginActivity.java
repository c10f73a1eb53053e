/*
 * Runs a QQ or WeChat login with no UI beyond a loading dialog. onCreate picks the partner from
 * the LOGIN_TYPE extra and starts that provider's authorization. QQ answers through qqListener by
 * way of onActivityResult; WeChat's answer is read from preferences in onResume. Both paths end in
 * loginByServer, which stores the openid and token and posts them with the partner to the login
 * endpoint. Only a successful server reply sets RESULT_OK; every other path finishes with the
 * RESULT_CANCELED set at the start.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v3.utils.TencentUtils;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.http.response.V4ResLogin;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.bridalia.app.v4.utils.WXUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 第三方登录(QQ / 微信),由登录页和注册页以requestCode 411启动,extra LOGIN_TYPE为"QQ"或"wechat"。
 * 先向QQ/微信取得openid和token,再用openid/token/partner调用/v4/login/,成功后保存账号并以RESULT_OK返回,
 * 其他情况以RESULT_CANCELED返回(调用方提示登录失败)。本页没有界面,只显示登录中的对话框。
 */
public class V4ThirdLoginActivity extends BaseActivityV4 {
    public static final String LOGIN_TYPE = "LOGIN_TYPE";

    /**
     * The only request type passed to requestData.
     */
    private static final int LOGIN = 0;

    private String partner;
    private String openId;
    private String accessToken;

    private IWXAPI wxApi;
    // 已向微信发出授权请求,且页面已离开过(切到微信);回到本页时读取微信授权结果
    private boolean wxRequested = false;
    private boolean wxLeft = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setAnimFinish(false);
        // Set first so that every early finish, error or cancel reports cancellation without
        // setting it again.
        setResult(RESULT_CANCELED);

        String type = getIntent().getStringExtra(LOGIN_TYPE);
        if ("QQ".equals(type)) {
            partner = "qq";
            loginByQQ();
        } else if ("wechat".equals(type)) {
            partner = "wechat";
            loginByWechat();
        } else {
            LogUtil.e(TAG, "未知的第三方登录类型:" + type);
            finish();
        }
    }

    private void loginByQQ() {
        // The shared Tencent instance is created once and reused by later logins.
        if (TencentUtils.mTencent == null) {
            TencentUtils.mTencent = Tencent.createInstance(TencentUtils.APP_ID, getApplicationContext());
        }
        showLoadingDialog(this, "QQ登录中...");
        TencentUtils.mTencent.login(this, "all", qqListener);
    }

    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                // A response that is not a JSONObject, or that lacks openid or access_token,
                // throws here and closes the page as cancelled.
                JSONObject values = (JSONObject) response;
                loginByServer(values.getString("openid"), values.getString("access_token"));
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoadingDialog();
                finish();
            }
        }

        @Override
        public void onError(UiError e) {
            LogUtil.e(TAG, "QQ登录失败:" + e.errorDetail);
            dismissLoadingDialog();
            finish();
        }

        @Override
        public void onCancel() {
            dismissLoadingDialog();
            finish();
        }
    };

    /**
     * 微信授权:发出SendAuth请求,授权结果(openid、access_token)按WXUtils的键保存,回到本页时读取
     */
    private void loginByWechat() {
        wxApi = WXAPIFactory.createWXAPI(this, WXUtils.WX_APP_ID, true);
        // Without the WeChat app installed the request could not be answered, so the page closes
        // at once.
        if (!wxApi.isWXAppInstalled()) {
            showToast("请先安装微信客户端");
            finish();
            return;
        }
        wxApi.registerApp(WXUtils.WX_APP_ID);
        // 清掉上一次的授权结果,只认这次请求的
        SharedPreferencesUtil.setParam(this, WXUtils.KEY_OPENID, "");
        SharedPreferencesUtil.setParam(this, WXUtils.KEY_ACCESS_TOKEN, "");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = getPackageName();
        // If the request is not sent, wxRequested stays false and the page finishes, so onResume
        // never reads the keys.
        wxRequested = wxApi.sendReq(req);
        if (!wxRequested) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume also runs right after onCreate. wxLeft is set only once the page has paused
        // after the request, so that first resume does not read the keys that were just cleared.
        if (wxRequested) {
            wxLeft = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wxRequested && wxLeft) {
            // Cleared before reading so the result is handled only once, even if the page resumes
            // again.
            wxRequested = false;
            String wxOpenId = WXUtils.getWxOpenid(this);
            String wxToken = WXUtils.getWxAccessToken(this);
            if (TextUtils.isEmpty(wxOpenId) || TextUtils.isEmpty(wxToken)) {
                // 用户没有授权就回来了
                finish();
            } else {
                loginByServer(wxOpenId, wxToken);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ客户端的授权结果经由SDK交给qqListener
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loginByServer(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
        requestData(LOGIN);
    }

    @Override
    protected void requestData(int type) {
        showLoadingDialog(this, "登录中...");
        RequestParams params = new RequestParams("https://www.learning-site.example/v4/login/");
        params.addBodyParameter("openid", openId);
        params.addBodyParameter("token", accessToken);
        params.addBodyParameter("partner", partner);
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        try {
            // A reply that fails to parse is only printed; the page still finishes as cancelled.
            V4ResLogin reData = gson.fromJson(result, V4ResLogin.class);
            if (reData.isSuccess()) {
                V4AccountUtil.saveLoginInfo(this, reData.getData());
                setResult(RESULT_OK);
            } else {
                // The server message is shown as text, which reads "null" when the reply has none.
                showToast(String.valueOf(reData.getMessage()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page always finishes after a reply, so the caller sees RESULT_OK only if
        // saveLoginInfo ran.
        finish();
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        if (ex != null) {
            ex.printStackTrace();
        }
        finish();
    }

    @Override
    protected void initTitlebar() {
        // 没有标题栏
    }

    @Override
    protected void initComponent() {
        // 没有界面控件
    }
}
