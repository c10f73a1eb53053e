/*
 * Lets a logged-in user set a new email address. onClick validates both inputs and posts
 * MSG_EMAIL_REQUEST, and the handler then shows a loading dialog and calls updateEmail.
 * updateEmail sends the address to the server with Volley and reports the outcome back through
 * mHandler as a success or failure message. On success the handler updates the cached AccountInfo,
 * saves it as JSON in shared preferences and closes the screen. All UI and state changes happen in
 * handleMessage.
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
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseRegister;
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
 * @function 修改邮箱
 */
@SuppressLint("HandlerLeak")
public class AddOrUpdateEmailActivity extends BaseSwipeActivity {

	/**
	 * Message codes for mHandler. REQUEST starts the call, REQUEST_SUCCESS and REQUEST_FAIL report
	 * its outcome, and RESULT persists the new address and finishes the screen.
	 */
	private static final int MSG_EMAIL_RESULT = 0;
	private static final int MSG_EMAIL_REQUEST = 1;
	private static final int MSG_EMAIL_REQUEST_SUCCESS = 2;
	private static final int MSG_EMAIL_REQUEST_FAIL = 3;

	private static final String CURR_TITLE = "新增/修改邮箱";

	private ClearableEditText editAddress;
	private ClearableEditText editAddressToo;

	/**
	 * Trimmed address captured in onClick. updateEmail sends it, and the success branch copies it
	 * into mAccountInfo.
	 */
	private String mEmailAddress;

	/**
	 * Null when no account is logged in. onClick refuses to send a request in that case, so
	 * updateEmail can dereference it.
	 */
	private AccountInfo mAccountInfo;

	private Dialog emailDialog;

	/**
	 * Created with no explicit Looper, so it is bound to the thread that constructs the activity,
	 * and messages run there in the order they are sent.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EMAIL_RESULT:
				showTopTip(false, "修改成功", true);

				// gson is not declared here and comes from the base class. The whole account is
				// re-serialized so the stored ACCOUNT_INFO_V4 copy carries the new email.
				String str = gson.toJson(mAccountInfo);
				SharedPreferencesUtil.setParam(getApplicationContext(),
						"IS_LOGIN", true);
				SharedPreferencesUtil.setParam(getApplicationContext(),
						"ACCOUNT_INFO_V4", str);

				AddOrUpdateEmailActivity.this.finish();
				break;
			case MSG_EMAIL_REQUEST:
				emailDialog.show();
				updateEmail();
				break;
			case MSG_EMAIL_REQUEST_SUCCESS:
				mAccountInfo.setEmail(mEmailAddress);
				// hide rather than dismiss keeps the dialog reusable for another attempt.
				// onDestroy dismisses it for good.
				emailDialog.hide();
				mHandler.sendEmptyMessage(MSG_EMAIL_RESULT);
				break;
			case MSG_EMAIL_REQUEST_FAIL:
				// Only a server rejection puts errorMsg into the message data. Parse failures and
				// network errors send empty messages and fall back to the network-error text.
				if (!TextUtils.isEmpty(msg.getData().getString("errorMsg"))) {
					showTopTip(true, msg.getData().getString("errorMsg"), true);
				} else {
					showTopTip(true, getResources().getString(
							R.string.txt_network_error), true);
				}
				emailDialog.hide();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_add_or_update);
		// The layout is set before super.init(), so its views exist for any view lookups the base
		// initialisation triggers.
		super.init();

		getAccountInfo();
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_email_add_or_updata);
		titleBtnLeft = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView
				.findViewById(R.id.titletxt_center_act);

		titleTxtCenter.setText(CURR_TITLE);

		titleBtnLeft.setOnClickListener(this);
	}

	@Override
	protected void initComponent() {
		editAddress = (ClearableEditText) findViewById(R.id.edit_email_input_address);
		editAddressToo = (ClearableEditText) findViewById(R.id.edit_email_input_address_too);

		findViewById(R.id.btn_email_next).setOnClickListener(this);

		DialogParam param = new DialogParam(this, "请稍后...", false);
		emailDialog = DialogUtil.createLoadingDialog(param);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// emailDialog is only created in initComponent, hence the null check.
		if (emailDialog != null) {
			emailDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in a fixed order and stop at the first failure: empty address, empty
		// confirmation, format, mismatch, login, and then connectivity.
		case R.id.btn_email_next:
			mEmailAddress = editAddress.getText().toString().trim();
			String mEmailAddressToo = editAddressToo.getText().toString()
					.trim();

			if (TextUtils.isEmpty(mEmailAddress)) {
				showTopTip(true, "邮箱不能为空", true);
				break;
			}

			if (TextUtils.isEmpty(mEmailAddressToo)) {
				showTopTip(true, "确认邮箱不能为空", true);
				break;
			}

			if (!CheckUtil.isEmail(mEmailAddress)) {
				showTopTip(true, "邮箱格式不正确，请重试", true);
				break;
			}

			if (!mEmailAddress.equals(mEmailAddressToo)) {
				showTopTip(true, "两次输入的邮箱不一样", true);
				break;
			}

			if (mAccountInfo == null) {
				showTopTip(true, "请先登录...", true);
				break;
			}

			// The request is not started directly but posted as MSG_EMAIL_REQUEST, so the dialog
			// is shown and the call made inside handleMessage.
			if (NetworkUtil.isConnected(this)) {
				mHandler.sendEmptyMessage(MSG_EMAIL_REQUEST);
			} else {
				showTopTip(true, getResources().getString(
						R.string.txt_network_error), true);
			}
			break;
		case R.id.titlebtn_left_act:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取登录账号信息
	 */
	private void getAccountInfo() {
		mAccountInfo = AccountUtil.getLoginedAccount(this);
		if (mAccountInfo == null) {
			showTopTip(true, "请先登录...", true);
		}
	}

	/**
	 * 更新邮箱
	 */
	private void updateEmail() {
		// UUID and userId identify the logged-in account, and newEmail is the validated address.
		// VolleyUtil.getAbsolutUrl turns this map into the request URL.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UUID", mAccountInfo.getUUID());
		map.put("userId", mAccountInfo.getUser_id());
		map.put("newEmail", mEmailAddress);

		String url = VolleyUtil.getAbsolutUrl("https://api.edu-app.example/v2/updateEmail", map);
		// The two-listener StringRequest constructor issues a GET. The listeners only forward
		// results to mHandler.
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Gson gson = new Gson();
							ResponseRegister updateEmail = gson.fromJson(
									response, ResponseRegister.class);
							// A response that parses but reports failure carries the server
							// message, which handleMessage shows in place of the network-error
							// text.
							if (updateEmail.isSuccess()) {
								mHandler.sendEmptyMessage(MSG_EMAIL_REQUEST_SUCCESS);
							} else {
								Message msg = mHandler.obtainMessage();
								msg.getData().putString("errorMsg",
										updateEmail.getMessage());
								msg.what = MSG_EMAIL_REQUEST_FAIL;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
							mHandler.sendEmptyMessage(MSG_EMAIL_REQUEST_FAIL);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e("BaseActivity", error.getMessage(), error);
						mHandler.sendEmptyMessage(MSG_EMAIL_REQUEST_FAIL);
					}
				});

		mQueue.add(request);
	}
}
