/*
 * Two-step password recovery. Step one checks that the account looks like a phone number or email
 * and asks the forgetPwd endpoint about it. A phone account switches the screen to step two, where
 * the code and new password are checked and sent to resetPwd. An email account just shows the
 * server's message. Network callbacks never touch the UI directly; they post message codes to
 * mHandler, which shows and hides the loading dialog and reads currStep to decide what a success
 * message means. The final message dialog closes the activity when its button is pressed.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.response.ResponseForgetPasswordEntity;
import com.bridalia.app.v2.entity.response.ResponseRegister;
import com.bridalia.app.v2.utils.CheckUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.ClearableEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Title:ForgetPasswordActivity.java
 * <p/>
 * 忘记密码
 * 
 */
@SuppressLint("HandlerLeak")
public class ForgetPasswordActivity extends BaseSwipeActivity
      {

	private final static String CURR_TITLE = "找回密码";// 当前标题
	/**
	 * Message codes dispatched by mHandler. FAIL may carry a server text under the "errorMsg"
	 * bundle key; EMAIL carries the server message in obj.
	 */
	private final static int MSG_GET_PASSWORD = 1;// 发送找回密码请求
	private final static int MSG_GET_PASSWORD_SUCCESS = 2;// 找回密码成功
	private final static int MSG_GET_PASSWORD_FAIL = 3;// 找回密码失败
    private final static int MSG_GET_PASSWORD_PHONE = 4;   //发送验证码重置密码
    private final static int MSG_GET_PASSWORD_EMAIL = 5;   //邮箱账号找回密码

	private Dialog passwordDialog, messageDialog; // 提示对话框
    /**
     * Read by the SUCCESS handler: 1 means a success reply to forgetPwd and moves the screen to
     * step two; 2 means a success reply to resetPwd and ends the flow.
     */
    private int currStep = 1;   //当前步骤，默认为手机或邮箱输入步骤

    /** 第一步（输入手机或电邮） **/
    private View layoutAccount;
    private ClearableEditText editAccount;  //账号（手机或电子邮箱）

    /** 第二步 （验证码和输入新密码） **/
    private View layoutCodeAddNewPwd;

	private ClearableEditText editCode, editPassword, editPasswordToo; // 验证码、密码、确认密码
    private String mAccount;  // 账号
    private String mCode; // 验证码
    private String mPassword;  // 密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forget);
        super.init();
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act: // 返回
			finish();
			break;
        case R.id.btn_password_next_tip1:   //到下一步
            // Closes the keyboard so the top tip and loading dialog are not covered.
            hideSoftInputFromWindow(editAccount);
            mAccount = editAccount.getText().toString().trim();
            if (TextUtils.isEmpty(mAccount)) {
                showTopTip(true, "请输入手机号或电子邮箱", true);
                return;
            }
            // Either format is accepted; which kind of account it is gets decided by the server's
            // reply type.
            if (!CheckUtil.isEmail(mAccount) && !CheckUtil.isPhoneNumber(mAccount)) {
                showTopTip(true, "请输入正确的手机号或电子邮箱", true);
                return;
            }
            // Resetting to 1 makes the next success message count as the end of step one.
            currStep = 1;
            if (NetworkUtil.isConnected(this)) {
                // Goes through the handler so the loading dialog is shown before the request
                // starts.
                mHandler.sendEmptyMessage(MSG_GET_PASSWORD);
            } else {
                showTopTip(true, getString(R.string.txt_network_error), true);
            }
            break;
        case R.id.btn_password_next_tip2:   //重置密码
            hideSoftInputFromWindow(editCode);
            mCode = editCode.getText().toString().trim();
            mPassword = editPassword.getText().toString().trim();
            String mPasswordToo = editPasswordToo.getText().toString().trim();
            if (TextUtils.isEmpty(mCode)) {
                showTopTip(true, "请输入验证码", true);
                return;
            }

            if (TextUtils.isEmpty(mPassword)) {
                showTopTip(true, "请输入新密码", true);
                return;
            }
            if (TextUtils.isEmpty(mPasswordToo)) {
                showTopTip(true, "请输入确认密码", true);
                return;
            }
            // Checked after the empty checks. For example, "abc1234" (7 characters) is rejected
            // and "abc12345" (8) passes; on this or a mismatch both password fields are cleared.
            if (mPassword.length() < 8) {
                editPassword.setText("");
                editPasswordToo.setText("");
                showTopTip(true, "密码不得少于8位", true);
                return;
            }
            if (!mPassword.equals(mPasswordToo)) {
                editPassword.setText("");
                editPasswordToo.setText("");
                showTopTip(true, "两次输入的密码不一致", true);
                return;
            }
            if (NetworkUtil.isConnected(this)) { //判断网络是否已连接
                // Sends the code and new password; the reply is handled as SUCCESS while currStep
                // is 2.
                mHandler.sendEmptyMessage(MSG_GET_PASSWORD_PHONE);
            } else {
                /** Top显示无网络连接信息 **/
                showTopTip(true, getString(R.string.txt_network_error), true);
            }
            break;
		}
	}

    /**
     * 获取服务器数据
     */
    private void getDataForgetFromNet() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userName", mAccount); // 账号
        // The account goes in as "userName"; VolleyUtil.getAbsolutUrl combines the map with the
        // endpoint to form the request URL.
        String urlString = VolleyUtil.getAbsolutUrl("https://api.learnsite.example/v2/forgetPwd", map);

        // Volley's constructor without a method argument issues a GET.
        StringRequest stringRequest = new StringRequest(urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            ResponseForgetPasswordEntity re = gson.fromJson(response, ResponseForgetPasswordEntity.class);
                            if (re.isSuccess()) {
                                // Reply type 1 marks a phone account and moves to the code step.
                                // Type 2 marks an email account, and the server message is shown
                                // in a dialog that closes this page.
                                if (re.getData().getType() == 1){   //表明为手机账号，弹出重置密码填写验证码

                                    mHandler.sendEmptyMessage(MSG_GET_PASSWORD_SUCCESS);

                                } else if (re.getData().getType() == 2){ //表明为邮箱账号，弹出邮箱验证

                                    Message msg = mHandler.obtainMessage();
                                    msg.obj = re.getMessage();
                                    msg.what = MSG_GET_PASSWORD_EMAIL;
                                    mHandler.sendMessage(msg);
                                }

                            } else {
                                // The server's text goes in the bundle so the FAIL handler can
                                // show it.
                                Message msg = mHandler.obtainMessage();
                                msg.getData().putString("errorMsg", re.getMessage());
                                msg.what = MSG_GET_PASSWORD_FAIL;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
                            mHandler.sendEmptyMessage(MSG_GET_PASSWORD_FAIL);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.e("BaseActivity", error.getMessage(), error);
                        mHandler.sendEmptyMessage(MSG_GET_PASSWORD_FAIL);
                    }
                }
        );
        mQueue.add(stringRequest);
    }

	/** 设置重置密码 **/
	private void getDataResetFromNet() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userName", mAccount); // 账号
        map.put("vcode",mCode);  //验证码
        // Account, verification code and new password travel as parameters of a GET URL, built the
        // same way as in step one.
        map.put("newPwd", mPassword); // 新密码
        String urlString = VolleyUtil.getAbsolutUrl("https://api.learnsite.example/v2/resetPwd", map);

        StringRequest stringRequest = new StringRequest(urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            ResponseRegister regPhone = gson.fromJson(response, ResponseRegister.class);
                            // Success posts the same SUCCESS code as step one; currStep, now 2,
                            // makes the handler treat it as completion.
                            if (regPhone.isSuccess()) {
                                mHandler.sendEmptyMessage(MSG_GET_PASSWORD_SUCCESS);
                            } else {
                                Message msg = mHandler.obtainMessage();
                                msg.getData().putString("errorMsg", regPhone.getMessage());
                                msg.what = MSG_GET_PASSWORD_FAIL;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
                            mHandler.sendEmptyMessage(MSG_GET_PASSWORD_FAIL);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.e("BaseActivity", error.getMessage(), error);
                        mHandler.sendEmptyMessage(MSG_GET_PASSWORD_FAIL);
                    }
                }
        );
        mQueue.add(stringRequest);
    }

    /**
     * Runs every UI change of the flow, so the network listeners only need to send message codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_PASSWORD: // 获取密码
                    // The loading dialog stays up until a SUCCESS, FAIL or EMAIL message hides it.
                    passwordDialog.show();
                    getDataForgetFromNet();
                    break;
                case MSG_GET_PASSWORD_SUCCESS: // 密码找回成功
                    // Switching layouts turns the step-one success into the code step; step two's
                    // success shows a final dialog instead.
                    if(currStep == 1) { //重置密码第一步成功，到下一步
                        currStep = 2;
                        layoutAccount.setVisibility(View.GONE);
                        layoutCodeAddNewPwd.setVisibility(View.VISIBLE);
                    } else if(currStep == 2) { //重置密码完成
                        initMessageDialog("密码成功找回");
                        messageDialog.show();
                    } else {
                        mHandler.sendEmptyMessage(MSG_GET_PASSWORD_FAIL);
                    }
                    // Hides the loading dialog in every SUCCESS branch.
                    passwordDialog.hide();
                    break;
                case MSG_GET_PASSWORD_FAIL: // 密码找回失败
                    try {
                        // A server text is shown as is and an empty one shows a timeout tip. With
                        // no "errorMsg" key, getString returns null, equals throws, and the catch
                        // shows the generic failure tip; this covers network errors and parse
                        // failures.
                        if (!msg.getData().getString("errorMsg").equals("")) {
                            showTopTip(true, msg.getData().getString("errorMsg"), true);
                        } else {
                            showTopTip(true, "网络连接超时", true);
                        }
                    } catch (Exception e) {
                        showTopTip(true, "密码找回失败", true);
                    }
                    // Password fields are cleared on every failure, including one from step one.
                    editPassword.setText("");
                    editPasswordToo.setText("");
                    passwordDialog.hide();
                    break;
                case MSG_GET_PASSWORD_PHONE: //发送验证码重置密码
                    passwordDialog.show();
                    getDataResetFromNet();
                    break;
                case MSG_GET_PASSWORD_EMAIL: //邮箱账号重置密码，返回关闭当前页面
                    passwordDialog.hide();
                    // The server message from obj becomes the dialog text; its button finishes the
                    // activity.
                    initMessageDialog(String.valueOf(msg.obj));
                    messageDialog.show();
                    break;
            }
        }
    };

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_password_forget);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);

		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
	}

	@Override
	protected void initComponent() {

        //第一步视图
        layoutAccount = findViewById(R.id.layout_password_tip1);    //第一步视图
        editAccount = (ClearableEditText) findViewById(R.id.edit_password_account);     //账号（手机或电子邮箱）
        findViewById(R.id.btn_password_next_tip1).setOnClickListener(this);  //下一步按钮

        //第二步视图
        layoutCodeAddNewPwd = findViewById(R.id.layout_password_tip2);
        editCode = (ClearableEditText) findViewById(R.id.edit_password_code);   //验证码
        editPassword = (ClearableEditText) findViewById(R.id.edit_password_newpwd);     //新密码
        editPasswordToo = (ClearableEditText) findViewById(R.id.edit_password_newpwd_too);  //确认密码
        findViewById(R.id.btn_password_next_tip2).setOnClickListener(this);   //重置密码按钮

        // The flow always starts on step one, matching currStep's initial 1.
        layoutAccount.setVisibility(View.VISIBLE);  //显示第一步
        layoutCodeAddNewPwd.setVisibility(View.GONE);    //不显示第二步

        DialogParam param = new DialogParam(this, "请稍后...", false);
		passwordDialog = DialogUtil.createLoadingDialog(param);
	}

    /**
     * Builds a new message dialog for each call. Its button dismisses it and finishes the
     * activity, so both completion paths leave the page.
     */
    private void initMessageDialog(String msg) {
        DialogParam param = new DialogParam(this, msg, false);
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                finish();
            }
        });
        messageDialog = DialogUtil.createMessageDialog(param);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps a dialog still showing from outliving the destroyed activity's
		// window.
		if (null != passwordDialog) {
			passwordDialog.dismiss();
		}
	}

}
