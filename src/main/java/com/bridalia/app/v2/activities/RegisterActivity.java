/*
 * Runs user sign-up in two ways: a three-step phone flow and a one-form email flow. Click handlers
 * check the input and post a start message to mHandler. The handler shows the loading dialog and
 * sends the network request. The request callbacks parse the JSON into ResponseRegister and post a
 * success or fail message back to mHandler. The handler then either moves the phone flow to its
 * next step or saves the account and closes the screen. The phone state (currStep, mPhoneNumber,
 * mCode, mPhonePwd), the email state (mEmail, mPassword) and mAccountInfo are shared between the
 * click handlers, the request builders and the handler.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseRegister;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.CheckUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.ClearableEditText;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseSwipeActivity {
    /**
     * Shown as the centre text of the title bar by initTitlebar.
     */
    private static final String CURR_TITLE = "注册";

    /**
     * Link for switching to email sign-up; regByPhone hides it once a valid number has been
     * submitted at step 1.
     */
    private TextView changeRegType;

    /*手机注册部分*/
    private String mPhoneNumber = "";
    /**
     * Verification code read at step 2. It stays an empty string until then, but it is still sent
     * with every phone request.
     */
    private String mCode = "";
    /**
     * Password read at step 3. On final success it is also copied into mAccountInfo before the
     * login info is saved.
     */
    private String mPhonePwd = "";
    /**
     * One layout per phone step. The handler hides the current one and shows the next as currStep
     * advances, so only one step is visible at a time.
     */
    private View regLayoutPhoneStep1;
    private View regLayoutPhoneStep2;
    private View regLayoutPhoneStep3;
    /**
     * Shows the submitted phone number once step 3 is reached.
     */
    private TextView txtPhoneNum;
    private ClearableEditText editPhone;
    private ClearableEditText editCode;
    private ClearableEditText editPassword1;
    private ClearableEditText editPassword2;
    /**
     * One button drives all three phone steps; its text changes to the login label at step 3.
     */
    private Button regPhoneBtn;
    /*邮箱注册部分*/
    private ClearableEditText editEmail;
    private ClearableEditText editPassword;
    private ClearableEditText editPasswordToo;
    private Button regEmailBtn;

    /**
     * Phone flow step, 1 to 3. It is sent as the "step" query parameter and only goes up after a
     * success message from the server. onBackPressed reads it to decide whether to ask before
     * leaving.
     */
    private int currStep = 1;
    /**
     * registerDialog is the loading dialog created in initComponent and shown while a request
     * runs; confirmDialog is built on first back press after step 1.
     */
    private Dialog registerDialog, confirmDialog;
    /**
     * Filled from the response data by a network callback just before the success message is
     * posted; the handler adds the password and saves it.
     */
    private AccountInfo mAccountInfo;
    /**
     * Volley queue, used only by register4Email.
     */
    protected RequestQueue mQueueTemp;
    private static final long FLIP_DURATION = 400;

    /**
     * Codes 1 and 4 start a request. The SUCCESS and FAIL codes are posted by the request
     * callbacks to report the outcome.
     */
    private static final int MSG_GET_PHONE = 1;
    private static final int MSG_GET_PHONE_SUCCESS = 2;
    private static final int MSG_GET_PHONE_FAIL = 3;
    private static final int MSG_GET_EMAIL = 4;
    private static final int MSG_GET_EMAIL_SUCCESS = 5;
    private static final int MSG_GET_EMAIL_FAIL = 6;
    /**
     * Every UI change after a request goes through this handler. Because of that, the background
     * RegisterTask never touches views directly; it only posts messages here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The request reads currStep, so the same message serves all three phone steps.
                case MSG_GET_PHONE:
                    registerDialog.show();
                    register4Phone();
                    break;
                case MSG_GET_PHONE_SUCCESS:
                    // Step 1 accepted by the server: move from the number layout to the step 2
                    // layout. The step is not re-sent until the user presses the button again.
                    if (currStep == 1) {
                        currStep++;
                        regLayoutPhoneStep1.setVisibility(View.GONE);
                        regLayoutPhoneStep2.setVisibility(View.VISIBLE);
                    } else if (currStep == 2) {
                        currStep++;
                        regLayoutPhoneStep2.setVisibility(View.GONE);
                        regLayoutPhoneStep3.setVisibility(View.VISIBLE);
                        regPhoneBtn.setText(getString(R.string.txt_register_login));
                        txtPhoneNum.setText(getString(R.string.txt_register_phonenumber) + mPhoneNumber);
                    } else if(currStep==3){/*注册成功*/
                        mAccountInfo.setPassword(mPhonePwd);
                        AccountUtil.saveLoginInfo(RegisterActivity.this, mAccountInfo);//保存登录信息
                        showToast("注册成功");
                        LoginActivity.instance.loginForPay();
                        RegisterActivity.this.finish();
                    } else{
                        mHandler.sendEmptyMessage(MSG_GET_PHONE_FAIL);
                    }

                    // Runs after every branch above, including the one that finishes the activity.
                    registerDialog.hide();
                    break;
                case MSG_GET_PHONE_FAIL:
                    // Shows the server's message when the callback put one under "errorMsg"; parse
                    // and transport errors carry none and fall back to the network error text.
                    if (!TextUtils.isEmpty(msg.getData().getString("errorMsg"))) {
                        showTopTip(true, msg.getData().getString("errorMsg"), true);
                    } else {
                        showTopTip(true, getResources().getString(R.string.txt_network_error), true);
                    }
                    // The step 3 password fields are cleared on any phone failure, including
                    // failures at steps 1 and 2.
                    editPassword1.setText("");
                    editPassword2.setText("");
                    registerDialog.hide();
                    break;
                case MSG_GET_EMAIL:
                    // The request runs on a background AsyncTask; its outcome comes back as
                    // MSG_GET_EMAIL_SUCCESS or MSG_GET_EMAIL_FAIL.
                    registerDialog.show();
                    register4EmailByHttpClient();
                    break;
                case MSG_GET_EMAIL_SUCCESS:
                    // mPassword is the value checked in regByEmail. This branch does not hide
                    // registerDialog; onDestroy dismisses it when the activity finishes.
                    mAccountInfo.setPassword(mPassword);
                    AccountUtil.saveLoginInfo(RegisterActivity.this, mAccountInfo);//保存登录信息
                    showToast("注册成功");
                    LoginActivity.instance.loginForPay();
                    RegisterActivity.this.finish();
                    break;
                case MSG_GET_EMAIL_FAIL:
                    // Same message choice as the phone failure. Here the email password fields are
                    // cleared so both must be typed again.
                    if (!TextUtils.isEmpty(msg.getData().getString("errorMsg"))) {
                        showTopTip(true, msg.getData().getString("errorMsg"), true);
                    } else {
                        showTopTip(true, getResources().getString(R.string.txt_network_error), true);
                    }
                    editPassword.setText("");
                    editPasswordToo.setText("");
                    registerDialog.hide();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Captured by regByEmail after validation and read by the email request builders.
     */
    private String mEmail;
    private String mPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because the view lookups in initTitlebar and
        // initComponent use findViewById on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        mQueueTemp = Volley.newRequestQueue(this);
        super.init();
    }



    @Override
    public void onClick(View view) {
        // The title bar back button finishes the activity directly, without the confirmation that
        // onBackPressed shows after step 1.
        switch (view.getId()) {
            case R.id.titlebtn_left_act:
                finish();
                break;
            case R.id.btn_reg_by_phone:
                regByPhone();
                break;
            case R.id.btn_register_login_email:
                regByEmail();
                break;
        }
    }

    /**
     * 通过手机注册
     */
    private void regByPhone() {
        // Checks only the fields of the current step and posts MSG_GET_PHONE if they pass.
        // currStep is not changed here.
        switch (currStep) {
            case 1:
                mPhoneNumber = editPhone.getText().toString().trim();
                // The emptiness check uses the raw field length, so input of only spaces, e.g. "
                // " (length 2), gets past it. It then fails CheckUtil.isPhoneNumber on the trimmed
                // empty string.
                if (editPhone.length() <= 0) {
                    showTopTip(true, "请输入手机号码", true);
                } else {
                    if (!CheckUtil.isPhoneNumber(mPhoneNumber)) {
                        showTopTip(true, "请输入正确的手机号码", true);
                    } else if (NetworkUtil.isConnected(RegisterActivity.this)) {
                        hideSoftInputFromWindow(regPhoneBtn);
                        // Hiding the switch link keeps the user in the phone flow once the number
                        // has been sent.
                        changeRegType.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(MSG_GET_PHONE);
                    } else {
                        showTopTip(true, getString(R.string.txt_network_error), true);
                    }
                }
                break;
            case 2:
                mCode = editCode.getText().toString().trim();
                if (TextUtils.isEmpty(mCode)) {
                    showTopTip(true, "请输入验证码", true);
                } else if (NetworkUtil.isConnected(RegisterActivity.this)) {
                    mHandler.sendEmptyMessage(MSG_GET_PHONE);
                } else {
                    showTopTip(true, getString(R.string.txt_network_error), true);
                }
                break;
            case 3:
                // Passwords are not trimmed. The checks run in order: empty, confirm empty,
                // shorter than 8, mismatch. For example "abc1234" (7 characters) clears both
                // fields, while "abc12345" passes the length check.
                mPhonePwd = String.valueOf(editPassword1.getText());
                String mPwd2 = String.valueOf(editPassword2.getText());
                if (TextUtils.isEmpty(mPhonePwd)) {
                    showTopTip(true, "请输入密码", true);
                } else if (TextUtils.isEmpty(mPwd2)) {
                    showTopTip(true, "请输入确认密码", true);
                } else if (mPhonePwd.length() < 8) {
                    editPassword1.setText("");
                    editPassword2.setText("");
                    showTopTip(true, "密码不得少于8位", true);
                } else if (!mPhonePwd.equals(mPwd2)) {
                    editPassword1.setText("");
                    editPassword2.setText("");
                    showTopTip(true, "两次输入的密码不一致", true);
                } else if (NetworkUtil.isConnected(RegisterActivity.this)) {
                    mHandler.sendEmptyMessage(MSG_GET_PHONE);
                } else {
                    showTopTip(true, getString(R.string.txt_network_error), true);
                }
                break;
        }
    }

    /**
     * 通过邮箱注册
     */
    private void regByEmail() {
        // Uses the same password rules as phone step 3, plus an email format check. Email sign-up
        // is a single submission with no steps, so currStep stays 1.
        hideSoftInputFromWindow(editEmail);
        mEmail = editEmail.getText().toString().trim();
        mPassword = String.valueOf(editPassword.getText());
        String mPasswordToo = editPasswordToo.getText().toString();
        if (TextUtils.isEmpty(mEmail)) {
            showTopTip(true, "请输入您的电子邮箱", true);
        } else if (!CheckUtil.isEmail(mEmail)) {
            showTopTip(true, "请输入正确的电子邮箱", true);
        } else if (TextUtils.isEmpty(mPassword)) {
            showTopTip(true, "请输入密码", true);
        } else if (TextUtils.isEmpty(mPasswordToo)) {
            showTopTip(true, "请输入确认密码", true);
        } else if (mPassword.length() < 8) {
            editPassword.setText("");
            editPasswordToo.setText("");
            showTopTip(true, "密码不得少于8位", true);
        } else if (!mPassword.equals(mPasswordToo)) {
            editPassword.setText("");
            editPasswordToo.setText("");
            showTopTip(true, "两次输入的密码不一致", true);
        } else if (NetworkUtil.isConnected(RegisterActivity.this)) {
            mHandler.sendEmptyMessage(MSG_GET_EMAIL);
        } else {
            showTopTip(true, getString(R.string.txt_network_error), true);
        }
    }
    /**
     * The phone flow always goes through the xUtils request.
     */
    private void register4Phone(){
        register4PhoneByXutils();
    }

    /**
     * 手机注册
     */
    private void register4PhoneByXutils() {
        // All phone fields go into the GET query on every step. At step 1 the code and password
        // are still empty strings; the "step" value tells the server which stage is meant.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
        params.addQueryStringParameter("client", "android");
        params.addQueryStringParameter("phoneNum", mPhoneNumber);
        params.addQueryStringParameter("password", mPhonePwd);
        params.addQueryStringParameter("vcode", mCode);
        params.addQueryStringParameter("step", String.valueOf(currStep));
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 stops a repeated identical GET from being answered out of the xUtils
        // HTTP cache.
        http.configCurrentHttpCacheExpiry(0);

        String url = "https://api.learning.example/v3/regPhone/";
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Responses that arrive after the activity has started finishing are dropped.
                // onFailure has no such guard.
                if (!isFinishing()) {
                    try {
                        // gson comes from the base class. A malformed or null body throws, and the
                        // catch below reports a failure with no server message.
                        ResponseRegister regPhone = gson.fromJson(responseInfo.result, ResponseRegister.class);
                        if (regPhone.isSuccess()) {
                            mAccountInfo = regPhone.getData();
                            mHandler.sendEmptyMessage(MSG_GET_PHONE_SUCCESS);
                        } else {
                            // The server's message goes into the message's data bundle under
                            // "errorMsg", where the handler's FAIL branch reads it.
                            Message msg = mHandler.obtainMessage();
                            msg.getData().putString("errorMsg", regPhone.getMessage());
                            msg.what = MSG_GET_PHONE_FAIL;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("BaseActivity", "Json 解析失败,response:" + responseInfo.result);
                        mHandler.sendEmptyMessage(MSG_GET_PHONE_FAIL);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport errors post a failure without "errorMsg", so the generic network text
                // is shown.
                mHandler.sendEmptyMessage(MSG_GET_PHONE_FAIL);
            }
        });
    }
    /**
     * 邮箱注册，通过HttpClient在后台线程发送请求
     */
    private void register4EmailByHttpClient(){
        // The parameters are turned into a full GET URL by VolleyUtil.getAbsolutUrl; the key value
        // is the fixed prefix joined with the email.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("key", "API_KEY_PLACEHOLDER-" + mEmail);
        params.put("userName", mEmail);
        params.put("password", mPassword);
        String urlStr = VolleyUtil.getAbsolutUrl("http://api.learning.example/v2/regEmail", params);
        try {
            // A new task is created for each attempt because an AsyncTask instance can be executed
            // only once.
            new RegisterTask(urlStr).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Does the email request off the main thread. It returns null; every outcome is reported by
     * posting to mHandler.
     */
    private class RegisterTask extends AsyncTask {
        private String urlStr;
        public RegisterTask(String urlStr){
            this.urlStr = urlStr;
        }
        @Override
        protected Object doInBackground(Object[] params) {
            HttpGet mHttpGet = new HttpGet(urlStr);
            // A new DefaultHttpClient is created for each request.
            HttpClient httpClient = new DefaultHttpClient();
            try{
                HttpResponse response = httpClient.execute(mHttpGet);
                HttpEntity entity = response.getEntity();
                try{
                    InputStream is = entity.getContent();
                    // readLine drops line endings, so the lines are joined with no separators.
                    // This does not change JSON made of one object.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    while((line = reader.readLine())!=null){
                        sb.append(line);
                    }
                    String json = sb.toString();
                    LogUtil.d("BaseActivity", "************json:" + json);
                    // There are three nested catches, for the parse step, the body read and the
                    // request itself. Each one posts MSG_GET_EMAIL_FAIL with no "errorMsg", so the
                    // user sees the network error text.
                    try {
                        ResponseRegister regEmail = gson.fromJson(json, ResponseRegister.class);
                        LogUtil.d("BaseActivity", "************[" + regEmail.isSuccess() + "]msg:" + regEmail.getMessage());
                        LogUtil.d("BaseActivity", "************************************************************************");
                        if (regEmail.isSuccess()) {
                            // Set before the success message is posted, so the handler finds it
                            // when it saves the login.
                            mAccountInfo = regEmail.getData();
                            mHandler.sendEmptyMessage(MSG_GET_EMAIL_SUCCESS);
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.getData().putString("errorMsg", regEmail.getMessage());
                            msg.what = MSG_GET_EMAIL_FAIL;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("BaseActivity", "Json 解析失败,result:" + json);
                        mHandler.sendEmptyMessage(MSG_GET_EMAIL_FAIL);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_GET_EMAIL_FAIL);
                }
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.e("BaseActivity", e.getMessage(), e);
                mHandler.sendEmptyMessage(MSG_GET_EMAIL_FAIL);
            }
            return null;
        }
    }

    /**
     * 邮箱注册
     */
    protected void register4Email() {
        LogUtil.d("BaseActivity", "************进入邮箱注册,时间:" + System.currentTimeMillis());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("key", "API_KEY_PLACEHOLDER-" + mEmail);
        params.put("userName", mEmail);
        params.put("password", mPassword);
        String url = VolleyUtil.getAbsolutUrl("https://api.learning.example/v2/regEmail", params);

        StringRequest regRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        LogUtil.d("BaseActivity", "************json:" + json);
                        try {
                            ResponseRegister regEmail = gson.fromJson(json, ResponseRegister.class);
                            LogUtil.d("BaseActivity", "************[" + regEmail.isSuccess() + "]msg:" + regEmail.getMessage());
                            LogUtil.d("BaseActivity", "************************************************************************");
                            if (regEmail.isSuccess()) {
                                mAccountInfo = regEmail.getData();
                                mHandler.sendEmptyMessage(MSG_GET_EMAIL_SUCCESS);
                            } else {
                                Message msg = mHandler.obtainMessage();
                                msg.getData().putString("errorMsg", regEmail.getMessage());
                                msg.what = MSG_GET_EMAIL_FAIL;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("BaseActivity", "Json 解析失败,response:" + json);
                            mHandler.sendEmptyMessage(MSG_GET_EMAIL_FAIL);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("BaseActivity", error.getMessage(), error);
                mHandler.sendEmptyMessage(MSG_GET_EMAIL_FAIL);
            }
        });
        // Adding the request to the queue is what sends it.
        mQueueTemp.add(regRequest);
    }

    @Override
    protected void initTitlebar() {
        // titlebarView, titleBtnLeft and titleTxtCenter are fields of the base activity. The back
        // icon is routed to onClick.
        titlebarView = findViewById(R.id.titlebar_register_phone);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
    }

    @Override
    protected void initComponent() {
        txtPhoneNum = (TextView) findViewById(R.id.txt_register_phone_num);
        regLayoutPhoneStep1 = findViewById(R.id.layout_register_by_phone_step1);
        regLayoutPhoneStep2 = findViewById(R.id.layout_register_by_phone_step2);
        regLayoutPhoneStep3 = findViewById(R.id.layout_register_by_phone_step3);
        changeRegType = (TextView) findViewById(R.id.btn_register_phone2email);
        editPhone = (ClearableEditText) findViewById(R.id.edit_register_phone);
        editCode = (ClearableEditText) findViewById(R.id.edit_register_code);
        editPassword1 = (ClearableEditText) findViewById(R.id.edit_register_password);
        editPassword2 = (ClearableEditText) findViewById(R.id.edit_register_password_too);

        editEmail = (ClearableEditText) findViewById(R.id.edit_register_email);
        editPassword = (ClearableEditText) findViewById(R.id.edit_register_password_email_1);
        editPasswordToo = (ClearableEditText) findViewById(R.id.edit_register_password_email_2);
        regPhoneBtn = (Button) findViewById(R.id.btn_reg_by_phone);
        regPhoneBtn.setOnClickListener(this);
        regEmailBtn = (Button) findViewById(R.id.btn_register_login_email);
        regEmailBtn.setOnClickListener(this);
        // Created once and reused. It is shown and hidden for every request, not recreated.
        DialogParam param = new DialogParam(RegisterActivity.this, "请稍后...", false);
        registerDialog = DialogUtil.createLoadingDialog(param);
    }

    @Override
    public void onBackPressed() {
        // After step 1 the user must confirm before leaving the flow. The email flow leaves
        // currStep at 1, so back closes it at once.
        if (currStep > 1) {
            if (confirmDialog == null) {
                initConfirmDialog();
            }
            confirmDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The OK button dismisses the dialog and finishes the activity; Cancel only dismisses it and
     * keeps the current step.
     */
    private void initConfirmDialog(){
        DialogParam param = new DialogParam(RegisterActivity.this, "尚未完成注册，您确定要退出吗？",true);
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                RegisterActivity.this.finish();
            }
        });
        param.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog = DialogUtil.createConfirmDialog(param);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the loading dialog from outliving the window, for example after
        // email success, where the handler finishes without hiding it.
        if (registerDialog != null) {
            registerDialog.dismiss();
        }
    }
}
