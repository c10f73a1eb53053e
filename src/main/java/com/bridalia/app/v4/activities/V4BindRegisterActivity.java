/*
 * Runs the sign-up screen where a user enters a phone number or email, a six-digit verification
 * code and a password, then registers with the server. Tapping the send-code button posts the
 * phone number, and on success saves the send time and starts a once-per-second Handler countdown
 * that keeps the button disabled. That saved time lets onCreate resume the countdown when the
 * screen is reopened. The register button validates the fields in a fixed order, then passes the
 * request to the base class. A successful reply stores the login data and opens the major screen.
 */
package com.bridalia.app.v4.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.MyTextUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v3.utils.TencentUtils;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.http.response.V4ResLogin;
import com.bridalia.app.v4.utils.Util;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class V4BindRegisterActivity extends BaseActivityV4 {
    /**
     * Set in onCreate and cleared in finish, so other screens can treat a non-null value as a live
     * instance of this activity.
     */
    public static V4BindRegisterActivity instance;// as long as use ! null
    private static final int MAX_COUNT_DOWN = 60;// unit second
    private static final int WHAT_START_COUNT_DOWN = 1;

    private EditText etAccount;
    private EditText etCode;
    private EditText etPwd;
    private ImageView pwdVisible;
    private TextView tvGetCode;

    private boolean isVisible = false;

    /**
     * Seconds left before a new code may be requested; it stays -1 until onCreate works out the
     * real value from the saved send time.
     */
    private int currCountDown = -1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_START_COUNT_DOWN:// 倒计时
                    // Drops any other queued tick first so only one chain of one-second ticks runs
                    // at a time.
                    mHandler.removeMessages(WHAT_START_COUNT_DOWN);
                    currCountDown--;// 一秒记一次
                    startCountdown(currCountDown);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_register_bind);
        instance = this;
        super.init();
        try {
            // With no saved time the default -1 makes the gap huge, so the countdown comes out
            // non-positive and the button is simply enabled; if the code was sent 20 s ago, gap is
            // 20 and the countdown resumes at 40 s.
            long t1 = (Long) SharedPreferencesUtil.getParam(this, "LAST_GET_VERIFY_CODE_TIME", -1l);
            long currTime = System.currentTimeMillis();
            int gap = (int) ((currTime - t1) / 1000);
            currCountDown = MAX_COUNT_DOWN - gap;
            startCountdown(currCountDown);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        instance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            case R.id.v4_tv_get_code:
                getVerifyCode(0);
                break;
            case R.id.v4_img_pwd_visible:
                // Flips between masked and visible password input and swaps the eye icon to match.
                if (isVisible) {
                    isVisible = false;
                    pwdVisible.setImageResource(R.drawable.v4_pwd_invisible);
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isVisible = true;
                    pwdVisible.setImageResource(R.drawable.v4_pwd_visible);
                    etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Changing the input type can move the caret, so it is put back at the end of the
                // typed password.
                CharSequence text = etPwd.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
            case R.id.v4_btn_register:
                requestData(0);
                break;
        }
    }

    private void onLoginSuccess() {
        if (V4BindLoginActivity.instance != null) {
            V4BindLoginActivity.instance.finish();
        }
        Intent intent = new Intent(this, V4ConductorActivity.class);
        startActFinishCurr(intent);
    }

    /**
     * Any positive time shows the remaining seconds and blocks clicks while scheduling the next
     * tick; zero or less stops ticking and resets currCountDown to 60, ready for the next send.
     */
    private void startCountdown(int time) {
        if (time > 0) {// 计时
            tvGetCode.setText("重新发送(" + time + "s)");
            tvGetCode.setClickable(false);
            mHandler.sendEmptyMessageDelayed(WHAT_START_COUNT_DOWN, 1000);
        } else { // off count down
            mHandler.removeMessages(WHAT_START_COUNT_DOWN);
            currCountDown = MAX_COUNT_DOWN;
            tvGetCode.setText("发送验证码");
            tvGetCode.setClickable(true);
        }
    }


    /********************************************************/
    // 获取验证码
    private void getVerifyCode(int type) {
        // Only a string that MyTextUtils accepts as a phone number is sent; email accounts cannot
        // request a code here.
        String inputPhone = String.valueOf(etAccount.getText());
        if (MyTextUtils.isPhoneNumber(inputPhone)) {// 手机注册
            RequestParams params = new RequestParams("https://www.courseapp.example/v4/checkPhone/");
            params.addBodyParameter("account", inputPhone);
            params.addBodyParameter("type", String.valueOf(type));// 0代表注册
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    V4ResBase reData;
                    try {
                        // A reply that Gson cannot parse is treated the same as a network error.
                        reData = new Gson().fromJson(result, V4ResBase.class);
                    } catch (Exception e) {
                        showToast("获取验证码失败");
                        return;
                    }
                    if (reData.isSuccess()) {
                        showToast("验证码已发送");
                        // Saving the send time lets onCreate restore the remaining countdown if
                        // the screen is closed and reopened.
                        SharedPreferencesUtil.setParam(V4BindRegisterActivity.this,
                                "LAST_GET_VERIFY_CODE_TIME",
                                System.currentTimeMillis());
                        // currCountDown was reset to 60 when the previous countdown ended, so this
                        // first immediate tick shows 59 s.
                        mHandler.sendEmptyMessage(WHAT_START_COUNT_DOWN);
                    } else {
                        showToast(String.valueOf(reData.getMessage()));
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToast("获取验证码失败");
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            showToast("请输入正确的手机号");
        }
    }

    /********************************************************/
    @Override
    protected void requestData(int type) {
        // Checks run in order and stop at the first failure, showing that field's hint: account
        // empty, account neither phone nor email, code empty, code not six characters, password
        // empty.
        String account = etAccount.getText().toString().trim();
        String password = etPwd.getText().toString();
        // Only the account is trimmed; the code and password are sent exactly as typed.
        String code = etCode.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast(String.valueOf(etAccount.getHint()));
        } else if (!MyTextUtils.isPhoneNumber(account) && !MyTextUtils.isEmail(account)) {
            showToast(String.valueOf(etAccount.getHint()));
        } else if (TextUtils.isEmpty(code)) {
            showToast(String.valueOf(etCode.getHint()));
        } else if (code.length() != 6) {
            showToast("验证码错误");
        } else if (TextUtils.isEmpty(password)) {
            showToast(String.valueOf(etPwd.getHint()));
        } else {
            showToast("注册中,请稍后...");
            RequestParams params = new RequestParams("https://www.courseapp.example/v4/register/");
            params.addBodyParameter("account", account);
            params.addBodyParameter("mobile_code", code);
            params.addBodyParameter("password", password);
            // Hands the filled parameters and the caller's type to the base class's request path.
            super.requestData(params, type);
        }
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        try {
            // Any parse failure or missing data falls to the catch and shows the generic
            // registration-failed toast.
            V4ResLogin reData = new Gson().fromJson(result, V4ResLogin.class);
            if (reData.isSuccess()) {
                // Login data is saved before the next screen starts, so it can read the stored
                // account.
                V4AccountUtil.saveLoginInfo(this, reData.getData());
                showToast("注册并登录成功");
                Intent intent = new Intent(this, V4MajorActivity.class);
                startActFinishCurr(intent);
            } else {
                showToast(String.valueOf(reData.getMessage()));
            }
        } catch (Exception e) {
            showToast("注册失败");
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) {
            ex.printStackTrace();
        }
        showToast("注册失败");
    }


    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titlebarView.findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
    }

    @Override
    protected void initComponent() {
        pwdVisible = (ImageView) findViewById(R.id.v4_img_pwd_visible);
        pwdVisible.setOnClickListener(this);
        tvGetCode = (TextView) findViewById(R.id.v4_tv_get_code);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.v4_btn_register).setOnClickListener(this);
        etAccount = (EditText) findViewById(R.id.v4_et_account);
        etCode = (EditText) findViewById(R.id.v4_et_code);
        etPwd = (EditText) findViewById(R.id.v4_et_pwd);
    }

    /************************************************
     * qq login
     ***********************************************/
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "-->" + "onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only these two request codes are passed to the Tencent SDK with loginListener; every
        // result still reaches the superclass afterwards.
        if (requestCode == 11101 ||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loginByQQ() {
        if (TencentUtils.mTencent == null) {
            TencentUtils.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                    this.getApplicationContext());
        }
        if (!TencentUtils.mTencent.isSessionValid()) {
            TencentUtils.mTencent.login(this, "all", loginListener);
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        }
    }

    /**
     * Reads the token, expiry and openid from the login JSON and stores them on the shared
     * TencentUtils.mTencent only when all three are non-empty; a missing key makes getString
     * throw, and the empty catch then leaves the stored session unchanged.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                TencentUtils.mTencent.setAccessToken(token, expires);
                TencentUtils.mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sorts Tencent login results into cases: a null or empty JSON response shows a failure
     * dialog, anything else shows the raw response in a success dialog and is passed to
     * doComplete.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Util.showResultDialog(V4BindRegisterActivity.this, "返回为空", "登录失败");
            } else {
                JSONObject jsonResponse = (JSONObject) response;
                // A non-JSONObject response would fail the cast just above, so only empty JSON
                // objects reach this failure case.
                if (jsonResponse != null && jsonResponse.length() == 0) {
                    Util.showResultDialog(V4BindRegisterActivity.this, "返回为空", "登录失败");
                } else {
                    Util.showResultDialog(V4BindRegisterActivity.this, response.toString(), "登录成功");
                    doComplete((JSONObject) response);
                }
            }
        }

        /**
         * Empty hook; loginListener overrides it to store the returned token and openid.
         */
        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            // Errors and cancels both show a toast and close any dialog opened through Util.
            Util.toastMessage(V4BindRegisterActivity.this, "onError: " + e.errorDetail);
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(V4BindRegisterActivity.this, "onCancel: ");
            Util.dismissDialog();
        }
    }
}
