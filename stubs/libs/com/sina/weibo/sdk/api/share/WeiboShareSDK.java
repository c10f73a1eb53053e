// Stand-in for Sina Weibo SDK (com.sina.weibo.sdk.api.share): no Weibo client and no network here.
// The client counts as installed only when the package com.sina.weibo is. A share by the client
// needs it; the all-in-one share goes through the web instead, first authorising when no token is
// given (the listener gets a token made from the app key and the caller's package). Then, as after
// the user posted, Weibo's answer comes back as an Intent handed to handleWeiboResponse for the
// calling activity, on the main thread.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(context.getApplicationContext(), appKey);
    }

    private static class ShareApi implements IWeiboShareAPI {

        private static final String KEY_ERRCODE = "_weibo_resp_errcode";
        private static final String KEY_ERRMSG = "_weibo_resp_errstr";
        private static final String KEY_TRANSACTION = "_weibo_transaction";
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final Context context;
        private final String appKey;
        private boolean registered;

        ShareApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp() {
            registered = isWeiboAppInstalled();
            return registered;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(KEY_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(KEY_ERRCODE, 2);
            response.errMsg = intent.getStringExtra(KEY_ERRMSG);
            response.transaction = intent.getStringExtra(KEY_TRANSACTION);
            handler.onResponse(response);
            return true;
        }

        // 客户端分享：要先注册到已安装的微博客户端
        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            if (!registered) {
                return false;
            }
            answer(activity, request);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                                   final WeiboAuthListener listener) {
            if (TextUtils.isEmpty(token) && listener != null) {
                final String user = activity.getPackageName() + "|" + authInfo.getAppKey();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle values = new Bundle();
                        values.putString("uid", Long.toString(user.hashCode() & 0xffffffffL));
                        values.putString("access_token", UUID.nameUUIDFromBytes((user + "|" + System.currentTimeMillis()).getBytes()).toString().replace("-", ""));
                        values.putString("expires_in", "157679999");
                        listener.onComplete(values);
                    }
                });
            }
            answer(activity, request);
            return true;
        }

        // 有文字或网页的消息才能发出，否则回失败
        private void answer(final Activity activity, BaseRequest request) {
            if (!(activity instanceof IWeiboHandler.Response)) {
                return;
            }
            WeiboMultiMessage message = request instanceof SendMultiMessageToWeiboRequest
                    ? ((SendMultiMessageToWeiboRequest) request).multiMessage : null;
            boolean ok = message != null && ((message.textObject != null && !TextUtils.isEmpty(message.textObject.text))
                    || (message.mediaObject != null && !TextUtils.isEmpty(message.mediaObject.actionUrl)));
            final Intent result = new Intent();
            result.putExtra(KEY_ERRCODE, ok ? 0 : 2);
            result.putExtra(KEY_ERRMSG, ok ? "" : "empty message");
            result.putExtra(KEY_TRANSACTION, request.transaction);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    handleWeiboResponse(result, (IWeiboHandler.Response) activity);
                }
            });
        }
    }
}
