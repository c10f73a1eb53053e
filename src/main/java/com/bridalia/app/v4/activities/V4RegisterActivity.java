/*
 * Registers an account with a phone or email, an SMS code and a password, and also offers QQ or
 * WeChat login through V4ThirdLoginActivity. Requesting a code checks the phone number, posts it,
 * and on success stores the send time in shared preferences and starts a 60-second countdown on
 * the button. onCreate rebuilds that countdown from the stored time, so leaving and reopening the
 * screen does not restart it. A successful registration saves the returned login data and opens
 * V4MajorActivity; a successful third-party login closes the login screen and opens
 * V4ConductorActivity.
 */
package com.bridalia.app.v4.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.MyTextUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.http.response.V4ResLogin;
import com.bridalia.app.v4.utils.V4AccountUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class V4RegisterActivity extends BaseActivityV4 {
    private EditText etAccount, etCode, etPwd;
    private ImageView pwdVisible;
    private TextView tvGetCode;
    private boolean isVisible = false;
    private static final int MAX_COUNT_DOWN = 60;
    private static final int WHAT_START_COUNT_DOWN = 1;
    /**
     * Seconds left before a new code may be requested; the value is only shown while it is above
     * zero.
     */
    private int currCountDown = -1;
    /**
     * Label used in the failure toast; it is replaced with "QQ" or "微信" when a third-party login
     * starts.
     */
    private String currLoginTag = "第三方";

    /**
     * Each tick removes any queued tick, takes one second off and passes the value to
     * startCountdown, which queues the next tick while time remains, so only one chain of ticks
     * runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_START_COUNT_DOWN:
                    mHandler.removeMessages(WHAT_START_COUNT_DOWN);
                    currCountDown--;
                    startCountdown(currCountDown);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_register);
        super.init();
        // 获取上次倒计时间。
        try {
            // With a send 15 s ago the gap is 15 and the countdown resumes at 45; an older send,
            // or the -1 default, gives a value of zero or less, so the button starts enabled.
            long t1 = (Long) SharedPreferencesUtil.getParam(this,
                    "LAST_GET_VERIFY_CODE_TIME", -1L);
            long currTime = System.currentTimeMillis();
            int gap = (int) ((currTime - t1) / 1000);
            currCountDown = MAX_COUNT_DOWN - gap;
            startCountdown(currCountDown);
        } catch (Exception e) {
            e.printStackTrace();
        }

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
            //密码显示隐藏
            case R.id.v4_img_pwd_visible:
                // Flips the flag and the eye icon, switching the field between masked password
                // input and visible-password input.
                if (isVisible) {
                    isVisible = false;
                    pwdVisible.setImageResource(R.drawable.v4_pwd_invisible);
                    // 显示为点
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isVisible = true;
                    pwdVisible.setImageResource(R.drawable.v4_pwd_visible);
                    // 显示为文本
                    etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                CharSequence text = etPwd.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
            // requestData validates the fields first and only sends the register request when all
            // checks pass.
            case R.id.v4_btn_register:
                requestData(0);
                break;
            case R.id.v4_btn_login_qq:
                showToast("QQ登录...");
                thirdLogin("QQ");
                // The label is set right after the third-party screen is started; it is read only
                // when that screen's result comes back.
                currLoginTag="QQ";
                break;
            case R.id.v4_btn_login_wx:
                showToast("微信登录...");
                thirdLogin("wechat");
                currLoginTag="微信";
                break;
        }
    }

    private void thirdLogin(String type) {
        Intent intent = new Intent(V4RegisterActivity.this,
                V4ThirdLoginActivity.class);
        intent.putExtra("LOGIN_TYPE", type);
        // The request code 411 is matched in onActivityResult.
        startActivityForResult(intent, 411);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the third-party screen counts as a login; any other result, including a
        // cancel, shows the failure toast.
        if (requestCode == 411) {
            if (resultCode == RESULT_OK) {
                // 登录成功啦。
                onLoginSuccess();
            } else {
                showToast(currLoginTag+"登录失败");
            }
        }
    }

    private void onLoginSuccess() {
        // 关闭登录界面。
        if (V4LoginActivity.instance != null) {
            V4LoginActivity.instance.finish();
        }
        // 进入主页
        Intent intent = new Intent(this, V4ConductorActivity.class);
        startActFinishCurr(intent);
    }

    // 开始倒计时
    private void startCountdown(int time) {
        // While time is positive the button shows the seconds and cannot be clicked, and a tick is
        // queued for one second later; at zero or below the queue is cleared, the counter goes
        // back to 60 and the button is enabled again. After a reset, the first tick following a
        // sent code shows 59s.
        if (time > 0) {
            tvGetCode.setText("重新发送(" + time + "s)");
            tvGetCode.setClickable(false);
            mHandler.sendEmptyMessageDelayed(WHAT_START_COUNT_DOWN, 1000);
        } else {
            mHandler.removeMessages(WHAT_START_COUNT_DOWN);
            currCountDown = MAX_COUNT_DOWN;
            tvGetCode.setText("发送验证码");
            tvGetCode.setClickable(true);
        }
    }

    private void getVerifyCode(int type) {
        String inputPhone = String.valueOf(etAccount.getText());
        // Only a value accepted as a phone number is sent; an email, though valid for registering,
        // gets the "enter a correct phone number" toast.
        if (MyTextUtils.isPhoneNumber(inputPhone)) {
            RequestParams params = new RequestParams("http://www.course-app.example/v4/checkPhone/");
            params.addBodyParameter("account", inputPhone);
            params.addBodyParameter("type", String.valueOf(type));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    V4ResBase reData;
                    try {
                        // A reply that cannot be parsed ends with a toast before reData is read.
                        reData = new Gson().fromJson(result, V4ResBase.class);
                    } catch (Exception e) {
                        showToast("获取验证码失败");
                        return;
                    }
                    if (reData.isSuccess()) {
                        showToast("验证码已发送");
                        // 保留发送验证码时间。防止切换界面,倒计时重置。
                        SharedPreferencesUtil.setParam(V4RegisterActivity.this,
                                "LAST_GET_VERIFY_CODE_TIME",
                                System.currentTimeMillis());
                        // Starts the countdown from currCountDown, which is 60 after a reset.
                        mHandler.sendEmptyMessage(WHAT_START_COUNT_DOWN);
                    } else {
                        showToast(String.valueOf(reData.getMessage()));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToast("获取验证码失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            showToast("请输入正确的手机号");
        }
    }

    @Override
    protected void requestData(int type) {
        // The account is trimmed; the code and password are checked exactly as typed.
        String account = etAccount.getText().toString().trim();
        String password = etPwd.getText().toString();
        String code = etCode.getText().toString();

        // Checks run in order and stop at the first failure: empty account, account neither phone
        // nor email, empty code, code not 6 characters, empty password. Each shows the field's
        // hint or a message and sends nothing.
        if (TextUtils.isEmpty(account)) {
            showToast(String.valueOf(etAccount.getHint()));
        } else if (!MyTextUtils.isPhoneNumber(account)
                && !MyTextUtils.isEmail(account)) {
            showToast(String.valueOf(etAccount.getHint()));
        } else if (TextUtils.isEmpty(code)) {
            showToast(String.valueOf(etCode.getHint()));
        } else if (code.length() != 6) {
            showToast("验证码错误");
        } else if (TextUtils.isEmpty(password)) {
            showToast(String.valueOf(etPwd.getHint()));
        } else {
            showToast("注册中,请稍后...");
            RequestParams params = new RequestParams("https://www.course-app.example/v4/register/");
            params.addBodyParameter("account", account);
            params.addBodyParameter("mobile_code", code);
            params.addBodyParameter("password", password);
            super.requestData(params, type);
        }

    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);

        // 对应的实体类参考登录操作的解析。
        try {
            // The register reply has the same shape as a login reply, so its data is saved as the
            // logged-in account.
            V4ResLogin reData = new Gson().fromJson(result, V4ResLogin.class);
            if (reData.isSuccess()) {
                V4AccountUtil.saveLoginInfo(V4RegisterActivity.this,
                        reData.getData());
                showToast("注册并登录成功");
                // 进入专业选择界面
                Intent intent = new Intent(this, V4MajorActivity.class);
                startActFinishCurr(intent);
            } else {
                showToast(String.valueOf(reData.getMessage()));
            }
        }catch(Exception e){
        	showToast("注册失败");
        }

    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null)
            ex.printStackTrace();

        showToast("注册失败");
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        // Only the back button is wired; the title text is left as the layout defines it.
        titlebarView.findViewById(R.id.titlebtn_left_act)
                .setOnClickListener(this);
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

        findViewById(R.id.v4_btn_login_qq).setOnClickListener(this);
        findViewById(R.id.v4_btn_login_wx).setOnClickListener(this);

    }

}
