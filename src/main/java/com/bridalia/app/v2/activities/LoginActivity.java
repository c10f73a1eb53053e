/*
 * Signs a user in with an email or phone account and a password, then reports the outcome to the
 * screen that opened it. onClick validates the input and posts MSG_GET_LOGIN_REQUEST to the
 * Handler, which shows a loading dialog and sends the request. The Volley callback parses the
 * reply and posts either success or failure. Success stores the account and caches the user name,
 * then sets the caller's result code, may open the post screen and finishes. Failure clears the
 * password and shows the server's message.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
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
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseLogin;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.CheckUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.ClearableEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 * 
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseSwipeActivity {
	private static final String CURR_TITLE = "用户登录";
	private ClearableEditText editUserAcount;
	private ClearableEditText editUserPassword;
	private static final int WHAT_LOGIN_RESULT = 1; // 登录后返回结果
	private static final int MSG_GET_LOGIN_REQUEST = 2;
	private static final int MSG_GET_LOGIN_SUCCESS = 3;
	private static final int MSG_GET_LOGIN_FAIL = 4;
	private Dialog loginDialog;
	private String mUserAccount;// 邮箱/电话
	private String mUserPassword;// 明文密码
	private AccountInfo mAccountInfo;
	/**
	 * -1 means the caller asked for no result code; only other values are passed to setResult.
	 */
	private int resultCode = -1;
	private String postFlag;// post 类型
	public static LoginActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		super.init();
		String cacheUserName = String.valueOf(SharedPreferencesUtil.getParam(this, "ACCOUNT_USERNAME_CACHE", ""));
		editUserAcount.setText(cacheUserName);
		resultCode = getIntent().getIntExtra("RESULT_CODE_FOR_LOGIN", -1);
		// A non-empty POST_TYPE makes a successful login continue to the post screen with the same
		// type.
		postFlag = getIntent().getStringExtra("POST_TYPE");
	}

	/** 登录成功之后设置返回结果，并按需跳转到发帖页面 */
	//@formatter:off
	public void loginForPay() {
		// Example: an intent carrying RESULT_CODE_FOR_LOGIN 5 gets setResult(5) here, while the
		// default -1 leaves the result untouched.
		if (resultCode != -1) {
			setResult(resultCode);
		}
		if (!TextUtils.isEmpty(postFlag)) {
			Intent intent = new Intent(this, PostArticleAskActivity.class);
			intent.putExtra("POST_TYPE", postFlag);
			startActivity(intent);
		}
		finish();
	}
	//@formatter:on

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			hideSoftInputFromWindow(editUserAcount);
			// The account is trimmed but the password is taken as typed, so spaces in a password
			// are kept.
			mUserAccount = editUserAcount.getText().toString().trim();
			mUserPassword = editUserPassword.getText().toString();
			if (TextUtils.isEmpty(mUserAccount)) {
				showTopTip(true, "请输入账号", true);
			} else if (mUserPassword.length() == 0) {
				showTopTip(true, "请输入密码", true);
			} else if (!CheckUtil.isEmail(mUserAccount) && (!CheckUtil.isPhoneNumber(mUserAccount))) {
				showTopTip(true, "账号格式不正确", true);
			} else {
				if (NetworkUtil.isConnected(this)) {
					mHandler.sendEmptyMessage(MSG_GET_LOGIN_REQUEST);
				} else {
					showTopTip(true, getResources().getString(R.string.txt_network_error), true);
				}
			}
			break;
		case R.id.btn_login_forget_password:
			Intent loginToForgetPwd = new Intent(this, ForgetPasswordActivity.class);
			startActivity(loginToForgetPwd);
			break;
		case R.id.titlebtn_left_act:
			setResult(0);// BACK
			finish();
			break;
		case R.id.titletxt_right_act:
			Intent loginToRegister = new Intent(this, RegisterActivity.class);
			startActivity(loginToRegister);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_LOGIN_REQUEST:
				loginDialog.show();
				loginFromNet();
				break;
			case MSG_GET_LOGIN_SUCCESS:
				// The password is copied onto the account before saving, because the server reply
				// does not set it here.
				mAccountInfo.setPassword(mUserPassword);
				AccountUtil.saveLoginInfo(LoginActivity.this, mAccountInfo);
				loginDialog.hide();
				// Saving is split from the user-facing steps, so the toast, name cache and finish
				// always come after the account is stored.
				mHandler.sendEmptyMessage(WHAT_LOGIN_RESULT);
				break;
			case WHAT_LOGIN_RESULT:
				showToast("登录成功");
				SharedPreferencesUtil.setParam(LoginActivity.this, "ACCOUNT_USERNAME_CACHE", mUserAccount);
				loginForPay();
				break;
			case MSG_GET_LOGIN_FAIL:
				editUserPassword.setText("");
				try {
					// Messages posted with sendEmptyMessage carry an empty Bundle, so this yields
					// null and the generic network-error text is shown.
					String mErrorMsg = msg.getData().getString("errorMsg");
					if ((null == mErrorMsg) || ("").equals(mErrorMsg)) {
						showTopTip(true, getResources().getString(R.string.txt_network_error), true);
					} else {
						showTopTip(true, mErrorMsg, true);
					}
				} catch (Exception e) {
					showTopTip(true, "登录失败", true);
					e.printStackTrace();
				}
				loginDialog.hide();
				break;
			default:
				break;
			}

		};
	};

	/** 请求网络登录，并缓存登录信息 */
	private void loginFromNet() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", mUserAccount);
		map.put("password", mUserPassword);
		String url = VolleyUtil.getAbsolutUrl("https://api.edu-app.example/v3/login/", map);
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					ResponseLogin resLogin = gson.fromJson(response, ResponseLogin.class);
					// A null parse result throws here and falls into the catch, which reports a
					// failure without a message.
					if (resLogin.isSuccess()) {
						mAccountInfo = resLogin.getData();
						// The login time is stamped on the client when the reply arrives.
						mAccountInfo.setLast_login_time(System.currentTimeMillis());
						mHandler.sendEmptyMessage(MSG_GET_LOGIN_SUCCESS);
					} else {
						Message msg = mHandler.obtainMessage();
						// The server's message travels in the message Bundle under errorMsg, which
						// the failure case reads back.
						msg.getData().putString("errorMsg", resLogin.getMessage());
						msg.what = MSG_GET_LOGIN_FAIL;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "Json 解析失败,response:" + response);
					mHandler.sendEmptyMessage(MSG_GET_LOGIN_FAIL);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, error.getMessage(), error);
				mHandler.sendEmptyMessage(MSG_GET_LOGIN_FAIL);
			}
		});
		mQueue.add(stringRequest);
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_login);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);

		titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
		titleTxtRight.setText(getString(R.string.txt_reg));
		titleTxtRight.setVisibility(View.VISIBLE);

		titleTxtRight.setOnClickListener(this);

		LogUtil.d(TAG, "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		editUserAcount = (ClearableEditText) findViewById(R.id.edit_login_account);
		editUserPassword = (ClearableEditText) findViewById(R.id.edit_login_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_login_forget_password).setOnClickListener(this);

		// 创建登录等待框
		DialogParam param = new DialogParam(this, "登录中，请稍后...", false);
		loginDialog = DialogUtil.createLoadingDialog(param);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here means the loading dialog is not left attached to a window that is going
		// away.
		if (null != loginDialog) {
			loginDialog.dismiss();
		}
	}

}
