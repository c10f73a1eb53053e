/*
 * Keeps one shared instance that registers the device with Tencent XG push, uploads the resulting
 * token to the server and tracks push message counts. init registers only when an account is
 * logged in and registration has not yet succeeded; the success callback stores the token in a
 * static field, sends the list-refresh broadcast and uploads the token through the inherited
 * requestData. updatePushToken with a non-zero type uploads an empty token instead and lets the
 * next init register again, while destroyXGPush drops only the local token and notification
 * service. Counts live in NotificationService rows and SharedPreferences keys, and
 * clearNotification empties both before broadcasting.
 */
package com.bridalia.app.v4.builder;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bridalia.app.common.NotificationService;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import org.xutils.http.RequestParams;

public class XGPushBuilder extends V4BaseHttpBuilder {
    private static final String TAG = "XGPushBuilder";
    /**
     * Sent unchanged, with no extras, by every refreshCount call.
     */
    private Intent intent = new Intent("com.bridalia.app.activity.UPDATE_LISTVIEW");
    /**
     * Set true only in the registration success callback; destroyXGPush and updatePushToken with a
     * non-zero type set it false.
     */
    private boolean hasInitXGPush = false;
    private NotificationService notificationService;

    private static XGPushBuilder instance;
    /**
     * Static; null until registration succeeds and again after destroyXGPush.
     */
    private static String mToken;

    /**
     * Double-checked locking creates the instance once; context stays unset until init is called.
     */
    public static XGPushBuilder getInstance() {
        if (instance == null) {
            synchronized (XGPushBuilder.class) {
                if (instance == null) {
                    instance = new XGPushBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the count from notificationService, which only init's registering branch assigns; type
     * is not used, and errors while updating the activity are ignored.
     */
    private void getNotifications(int type) {
        int msgCount = this.notificationService.getCount("com.bridalia.app.PushReceiveActivity");
        LogUtil.d("Push/Debug", "当前总共收到[" + msgCount + "]条消息");
        try {
            if (V4DrawerIndexActivity.instance != null)
                V4DrawerIndexActivity.instance.setMsgCount(msgCount);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the context from init. cancelAll removes every notification this app posted, not only
     * push ones; both counters go to 0, then the refresh broadcast is sent. A failure is logged
     * and the remaining steps are skipped.
     */
    public void clearNotification(int type) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            String whereClause = "activity = 'com.bridalia.app.PushReceiveActivity'";
            NotificationService.getInstance(context).deleteAll(whereClause);
            SharedPreferencesUtil.setParam(context, "KEY_PUSH_MSG_COUNT", 0);
            SharedPreferencesUtil.setParam(context, "V4_CACHE_MSG_COUNT_" + type, 0);
            refreshCount();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Push/Error", "清空推送消息失败", e);
        }

    }

    /**
     * context is replaced on every call, even when nothing else happens. A second call before the
     * success callback runs registers again, because hasInitXGPush is still false.
     */
    public void init(Context context) {
        this.context = context;
        if (hasInitXGPush) {
            LogUtil.w("Push/Debug", "信鸽推送已经初始化过了");
        } else if (V4AccountUtil.getLoginedAccount(context) == null) {
            LogUtil.i("Push/Debug", "尚未登录，禁止初始化");
            return;
        } else {
            LogUtil.i("Push/Debug", "初始化信鸽推送");
            XGPushManager.registerPush(context.getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    LogUtil.w("Push/Debug", "+++ register push sucess. token:" + data);
                    hasInitXGPush = true;
                    mToken = data.toString();
                    // The broadcast and upload run inside the callback; an upload failure is only
                    // printed.
                    refreshCount();
                    try {
                        updatePushToken(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    LogUtil.w("Push/Debug", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
                }
            });
            // Assigned right after registerPush returns, whether or not registration later
            // succeeds.
            this.notificationService = NotificationService.getInstance(context);
        }
    }

    public void refreshCount() {
        context.sendBroadcast(this.intent);
    }

    /**
     * Per-type counter kept in SharedPreferences, 0 when absent; clearNotification resets it.
     */
    public int getMessageCount(int type) {
        int msgCount = (Integer) SharedPreferencesUtil.getParam(context, "V4_CACHE_MSG_COUNT_" + type, 0);
        return msgCount;
    }


    /**
     * 上传信鸽 Token
     *
     * @throws Exception
     */
    public void updatePushToken(int type) throws Exception {
        String currToken = "";
        // Type 0 uploads the stored token and sends nothing when none is stored; any other type
        // uploads an empty string and clears hasInitXGPush so the next init registers again.
        if (type == 0) {
            if (TextUtils.isEmpty(mToken)) {
                LogUtil.w(TAG, "Current Device Token is Null");
                return;
            }
            currToken = mToken;
        } else {
            currToken = "";
            this.hasInitXGPush = false;
        }
        LogUtil.w(TAG, "mToken:" + mToken);
        LogUtil.w(TAG, "currToken:" + currToken);
        RequestParams params = new RequestParams("https://www.learning.example/v4/updatePushToken/");
        params.addBodyParameter("pushToken", currToken);
        super.requestData(params, 0);
    }

    /**
     * 注销信鸽推送
     */
    public void destroyXGPush() {
        // No request is sent; the server-side token is only blanked by updatePushToken with a
        // non-zero type.
        this.notificationService = null;
        mToken = null;
        this.hasInitXGPush = false;
    }

    @Override
    protected void requestData(int type) {

    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        try {
            LogUtil.d("Debug", "**************数据加载成功!!!");
            LogUtil.d("Debug", "Result:"
                    + result);
            // A malformed body or a null parse result ends in the catch and is logged, not
            // rethrown.
            V4ResBase re = new Gson().fromJson(result, V4ResBase.class);
            if (re.isSuccess()) {
                LogUtil.i(TAG, "绑定Token成功");
            } else {
                LogUtil.e(TAG, "绑定Token失败," + re.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Json 解析失败,response:" + result);
            LogUtil.e(TAG, "绑定Token失败", e);
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        // Failures are only logged; nothing retries the upload.
        LogUtil.e(TAG, ex.getMessage(), ex);
        LogUtil.e(TAG, "绑定Token失败", ex);
    }

}
