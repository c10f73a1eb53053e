/*
 * Signs a user in with an account (phone number or email) and a password, or hands off to a
 * third-party login screen. onCreate reads two intent flags. IS_AUTHORIZATION logs the current
 * account out first and makes a successful login just close this screen; without it, an already
 * saved account skips straight to V4MajorActivity. A password login is validated, posted through
 * the base activity and, on success, saved by V4AccountUtil before moving to V4ConductorActivity.
 * Third-party results come back through onActivityResult under request code 411.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.http.response.V4ResLogin;
import com.bridalia.app.v4.utils.V4AccountUtil;

import org.xutils.http.RequestParams;

public class V4LoginActivity extends BaseActivityV4 {
	/**
	 * Set in onCreate and cleared in finish, so it refers to the login screen that is currently
	 * open, or is null.
	 */
	public static V4LoginActivity instance;
	
	private ImageView pwdVisible;
	private boolean isVisible = false;
	private EditText etAccount, etPwd;
	private TextView tvSkip;
	/**
	 * isAuthorization comes from the IS_AUTHORIZATION extra; skipAble comes from SKIP_ABLE and
	 * decides whether the skip control is visible.
	 */
	private boolean isAuthorization = false, skipAble;

	/**
	 * Provider label used in the third-party failure toast; each third-party button click updates
	 * it.
	 */
	private String currLoginTag = "第三方";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_login);

		instance = this;
		super.init();

		skipAble = getIntent().getBooleanExtra("SKIP_ABLE", false);
		isAuthorization = getIntent().getBooleanExtra("IS_AUTHORIZATION",false);
		if (isAuthorization) {
			V4AccountUtil.logout(this);
		} else {
			// Without the flag, a saved login forwards to V4MajorActivity and closes this screen.
			mAccount = V4AccountUtil.getLoginedAccount(this);
			if (mAccount != null) {
				Intent intent = new Intent(this, V4MajorActivity.class);
				startActFinishCurr(intent);
			}
		}

		// tvSkip must already be set by initComponent at this point.
		if (skipAble) {
			tvSkip.setVisibility(View.VISIBLE);
		} else {
			tvSkip.setVisibility(View.INVISIBLE);
		}
		setAnimFinish(false);
	}

	@Override
	public void finish() {
		super.finish();

		// Drops the static reference so instance no longer points at a closing screen.
		instance = null;
	}

	private void onLoginSuccess() {
		Intent intent = new Intent(this, V4ConductorActivity.class);
		startActFinishCurr(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			onBackPressed();
			break;
		case R.id.v4_img_pwd_visible:
			if (isVisible) {
				isVisible = false;
				pwdVisible.setImageResource(R.drawable.v4_pwd_invisible);
				etPwd.setInputType(129);
			} else {
				isVisible = true;
				pwdVisible.setImageResource(R.drawable.v4_pwd_visible);
				etPwd.setInputType(144);
			}
			Editable etext = etPwd.getText();
			if (etext instanceof Spannable) {
				Spannable spanText = etext;
				Selection.setSelection(spanText, etext.length());
			}
			break;
		case R.id.v4_tv_skip:
			// Skipping opens V4MajorActivity with an empty login extra and closes this screen
			// without signing in.
			startActivity(new Intent(V4LoginActivity.this,
					V4MajorActivity.class).putExtra("login", ""));
			finish();
			break;
		case R.id.v4_btn_login:
			requestData(0);
			break;
		case R.id.v4_btn_to_reg:
			startActivity(new Intent(this, V4RegisterActivity.class));
			break;
		case R.id.v4_btn_to_find_pwd:
			startActivity(new Intent(this, V4FindPwdActivity.class));
			break;
		case R.id.v4_btn_login_qq:
			showToast("QQ登录...");
			thirdLogin("QQ");
			// currLoginTag is set after the launch but before any result returns, so the failure
			// toast in onActivityResult names this provider.
			currLoginTag = "QQ";
			break;
		case R.id.v4_btn_login_wx:
			showToast("微信登录...");
			thirdLogin("wechat");
			currLoginTag = "微信";
			break;
		}
	}

	private void thirdLogin(String type) {
		Intent intent = new Intent(this, V4ThirdLoginActivity.class);
		intent.putExtra("LOGIN_TYPE", type);
		// 411 is the request code that onActivityResult matches.
		startActivityForResult(intent, 411);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 411) {
			// Any result other than RESULT_OK, including a cancelled screen, counts as a failure.
			if (resultCode == RESULT_OK) {
				onLoginSuccess();
			} else {
				showToast(currLoginTag + "登录失败");
			}
		}
	}

	@Override
	protected void requestData(int type) {
		String account = etAccount.getText().toString().trim();
		String password = etPwd.getText().toString();
		if (TextUtils.isEmpty(account)) {
			showToast(String.valueOf(etAccount.getHint()));
		} else if (!MyTextUtils.isPhoneNumber(account)
				&& !MyTextUtils.isEmail(account)) {
			showToast("请输入正确的课堂账号");
		} else if (TextUtils.isEmpty(password)) {
			showToast(String.valueOf(etPwd.getHint()));
		} else {
			showLoadingDialog(this, "登录中...");

			RequestParams params = new RequestParams("https://www.course-site.example/v4/login/");
			params.addBodyParameter("account", account);
			params.addBodyParameter("password", password);
			super.requestData(params, type);
		}
	}

	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		V4ResLogin reData;
		try {
			reData = new Gson().fromJson(result, V4ResLogin.class);
			if (reData.isSuccess()) {
				// Login data is saved before navigating, so a later launch finds a signed-in
				// account. In authorization mode the screen just closes, returning to whatever
				// opened it.
				V4AccountUtil.saveLoginInfo(this, reData.getData());
				if (isAuthorization) {
					finish();
				} else {
					onLoginSuccess();
				}
			} else {
				showToast(String.valueOf(reData.getMessage()));
			}
		} catch (Exception e) {
			showToast("登录失败");
		}
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if (ex != null) {
			ex.printStackTrace();
		}
		showToast("登录失败");
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_act_common);
	}

	@Override
	protected void initComponent() {
		pwdVisible = (ImageView) findViewById(R.id.v4_img_pwd_visible);
		pwdVisible.setOnClickListener(this);

		etAccount = (EditText) findViewById(R.id.v4_et_account);
		etPwd = (EditText) findViewById(R.id.v4_et_pwd);

		tvSkip = (TextView) findViewById(R.id.v4_tv_skip);
		tvSkip.setOnClickListener(this);

		findViewById(R.id.v4_btn_to_find_pwd).setOnClickListener(this);
		findViewById(R.id.v4_btn_to_reg).setOnClickListener(this);
		findViewById(R.id.v4_btn_login).setOnClickListener(this);

		findViewById(R.id.v4_btn_login_qq).setOnClickListener(this);
		findViewById(R.id.v4_btn_login_wx).setOnClickListener(this);
	}
}
