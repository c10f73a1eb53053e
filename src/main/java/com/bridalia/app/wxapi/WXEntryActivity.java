/*
 * Receives WeChat's replies through handleIntent in onCreate, which calls onResp on this activity.
 * Share replies notify the shared callback and close the screen at once. A successful login reply
 * starts an HTTP exchange whose callbacks run later, and the screen stays open until onFinished
 * closes it, whether the exchange worked or not. Results are left in shared preferences for
 * another screen to read.
 */
package com.bridalia.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.builder.V4ShareBuilder;
import com.bridalia.app.v4.commom.V4ShareCallback;
import com.bridalia.app.v4.utils.WXUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 微信回调页：收到授权结果后用 code 向微信换取 openid 和 access_token，按 WXUtils 的键保存后关闭；
 * 用户拒绝或取消时什么也不存。V4ThirdLoginActivity 回到前台时读取它们登录。
 * 分享结果也回到这里：分享成功时与微博回调一样通知分享回调（解锁任务），其余结果直接关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent gives false for an intent it cannot handle, and then no reply would ever
        // close this screen, so it finishes here.
        if (!WXAPIFactory.createWXAPI(this, WXUtils.WX_APP_ID, false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendMessageToWX.Resp) {
            V4ShareCallback callback = V4ShareBuilder.getInstance().getShareCallback();
            // Only a successful share reaches the callback, and only when one is set.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && callback != null) {
                callback.onShareSuccess();
            }
            finish();
            return;
        }
        // A failed login reply, or a reply of any other type, is logged with its error code and
        // closes the screen without storing anything.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            LogUtil.w(TAG, "微信授权未完成:" + resp.errCode);
            finish();
            return;
        }
        // Exchanges the one-time code for the user's openid and access token, sending the app id
        // and app credentials as query parameters.
        RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/oauth2/access_token");
        params.addQueryStringParameter("appid", WXUtils.WX_APP_ID);
        params.addQueryStringParameter("secret", WXUtils.WX_APP_SECRET);
        params.addQueryStringParameter("code", ((SendAuth.Resp) resp).code);
        params.addQueryStringParameter("grant_type", "authorization_code");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 被拒绝时微信只回 errcode 和 errmsg
                    JSONObject json = new JSONObject(result);
                    // getString throws JSONException when a key is missing, so a reply carrying
                    // only an error leaves both stored values untouched instead of writing only
                    // one of them.
                    String openId = json.getString("openid"), token = json.getString("access_token");
                    SharedPreferencesUtil.setParam(WXEntryActivity.this, WXUtils.KEY_OPENID, openId);
                    SharedPreferencesUtil.setParam(WXEntryActivity.this, WXUtils.KEY_ACCESS_TOKEN, token);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "换取access_token失败:" + result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(TAG, "换取access_token失败", ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after onSuccess or onError, so the screen closes only once the exchange is
                // over.
                finish();
            }
        });
    }
}
