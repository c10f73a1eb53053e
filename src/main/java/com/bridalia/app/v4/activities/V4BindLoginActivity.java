/*
 * Links an external sign-in to an existing account by logging in with that account's phone number
 * or email and password; the sign-in's openid, access token and partner arrive in the intent.
 * requestData validates the fields and sends all five values in one request. On success the
 * returned login data is stored, and the next screen depends on whether a saved task exists for
 * that account.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.MyTextUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.http.response.V4ResLogin;
import com.bridalia.app.v4.utils.V4AccountUtil;

import org.xutils.http.RequestParams;

public class V4BindLoginActivity extends BaseActivityV4 {

    private EditText etAccount;
    private EditText etPwd;

    private String currOpenId;
    private String currAccessToken;
    private String currPartner;

    private ImageView pwdVisible;
    private boolean isVisible = false;

    /**
     * Points at the most recently created screen until finish sets it back to null; a screen
     * destroyed without finish leaves it set.
     */
    public static V4BindLoginActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_login_bind);

        instance = this;
        super.init();

        currOpenId = getIntent().getStringExtra("currOpenId");
        currAccessToken = getIntent().getStringExtra("currAccessToken");
        currPartner = getIntent().getStringExtra("currPartner");

        setAnimFinish(false);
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
                this.onBackPressed();
                break;
            case R.id.v4_img_pwd_visible:
                // Hiding restores a text password input type, while showing uses the
                // visible-password variation alone.
                if (isVisible) {
                    isVisible = false;
                    pwdVisible.setImageResource(R.drawable.v4_pwd_invisible);
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isVisible = true;
                    pwdVisible.setImageResource(R.drawable.v4_pwd_visible);
                    etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

                // keep the cursor at the end after switching input type
                CharSequence text = etPwd.getText();
                if (text instanceof Spannable) {
                    Selection.setSelection((Spannable) text, text.length());
                }
                break;
            case R.id.v4_btn_login:
                requestData(0);
                break;
            case R.id.v4_btn_to_reg:
                startActivity(new Intent(V4BindLoginActivity.this, V4BindRegisterActivity.class));
                break;
        }
    }

    @Override
    protected void requestData(int type) {
        // The account is trimmed but the password is sent as typed, so spaces in a password count.
        String account = etAccount.getText().toString().trim();
        String password = etPwd.getText().toString();

        // Checks run in order and only the first failure is shown. An empty field shows its own
        // hint text as the toast, and an account that is neither a phone number nor an email is
        // rejected before the password is looked at.
        if (TextUtils.isEmpty(account)) {
            showToast(String.valueOf(etAccount.getHint()));
        } else if (!MyTextUtils.isPhoneNumber(account) && !MyTextUtils.isEmail(account)) {
            showToast("请输入正确的麦子账号");
        } else if (TextUtils.isEmpty(password)) {
            showToast(String.valueOf(etPwd.getHint()));
        } else {
            showLoadingDialog(this, "绑定中...");
            RequestParams params = new RequestParams("https://www.learning-site.example/v4/login/");
            params.addBodyParameter("account", account);
            params.addBodyParameter("password", password);
            // The external sign-in values come straight from the intent and are sent as given;
            // getStringExtra returns null for any that were not passed.
            params.addBodyParameter("openid", currOpenId);
            params.addBodyParameter("token", currAccessToken);
            params.addBodyParameter("partner", currPartner);

            super.requestData(params, type);
        }
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");

        //解析数据
        try {
            V4ResLogin reData = new Gson().fromJson(result, V4ResLogin.class);
            if (reData.isSuccess()) {
                //登录成功后要修改本地SharedPreference保存的登陆信息
                V4AccountUtil.saveLoginInfo(V4BindLoginActivity.this, reData.getData());
                //判断是否有未完成的任务
                String taskJson = (String) SharedPreferencesUtil.getParam(V4BindLoginActivity.this, (V4AccountUtil.getAccountId(V4BindLoginActivity.this) + "_CURR_TASK"), "");
                if(TextUtils.isEmpty(taskJson)){
                    Intent intent = new Intent(V4BindLoginActivity.this, V4MajorActivity.class);
                    startActFinishCurr(intent);
                }else{
                    Intent intent = new Intent(V4BindLoginActivity.this, V4DrawerIndexActivity.class);
                    startActFinishCurr(intent);
                }
            } else {
                showToast(String.valueOf(reData.getMessage()));
            }

        } catch (Exception e) {
            // Any exception from parsing or storing the reply ends in the same bind-failed toast.
            showToast("绑定失败");
        }

    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        // A network failure is only logged here; no message is shown to the user.
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null)
            ex.printStackTrace();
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

        etAccount = (EditText) findViewById(R.id.v4_et_account);
        etPwd = (EditText) findViewById(R.id.v4_et_pwd);

        findViewById(R.id.v4_btn_to_reg).setOnClickListener(this);
        findViewById(R.id.v4_btn_login).setOnClickListener(this);
    }
}
