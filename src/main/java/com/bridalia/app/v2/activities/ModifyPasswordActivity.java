/*
 * Lets a logged-in user change their password. A click on the submit button checks the three
 * inputs, then posts MSG_MODIFY_REQUEST to the handler. The handler shows a loading dialog and
 * sends the old and new passwords in a Volley request. The response callbacks parse the JSON and
 * report back to the same handler with a success or failure code. On success the new password is
 * stored in the saved login and the screen closes with a toast. On failure the fields are cleared
 * and an error tip is shown. The views and the dialog are set in initComponent, and onClick and
 * the handler rely on them.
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
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.ClearableEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码.<br>
 */
@SuppressLint("HandlerLeak")
public class ModifyPasswordActivity extends BaseSwipeActivity{
	private static final String CURR_TITLE = "修改密码";
	
	private ClearableEditText editOldPwd;
	private ClearableEditText editNewPwd;
	private ClearableEditText editNewPwdToo;
	
	private AccountInfo mAccountInfo;
	
	private static final int MSG_MODIFY_RESULT = 0x01;    //修改页面结果
	private static final int MSG_MODIFY_REQUEST = 0x02;   //提交修改请求
	private static final int MSG_MODIFY_REQUEST_SUCCESS = 0x03;   //修改请求成功
	private static final int MSG_MODIFY_REQUEST_FAIL = 0x04;   //修改请求失败

	private Dialog modifyPasswordDialog;

	private String mOldPwd;
	private String mNewPwd;
	/**
	 * A Handler made with no argument binds to the thread that creates the activity, the main
	 * thread. Messages posted from the Volley callbacks therefore run their UI work there.
	 */
	private   Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MODIFY_REQUEST: //发送请求
				modifyPasswordDialog.show();
				getDataFromNet();
				break;
			case MSG_MODIFY_REQUEST_SUCCESS: //成功
				modifyPasswordDialog.hide();
				// mNewPwd is the trimmed value from onClick, so the saved login matches what was
				// sent to the server.
				mAccountInfo.setPassword(mNewPwd);
				AccountUtil.saveLoginInfo(ModifyPasswordActivity.this, mAccountInfo);
				// Success goes through MSG_MODIFY_RESULT, which shows the toast and then finishes
				// the activity.
				mHandler.sendEmptyMessage(MSG_MODIFY_RESULT);
				break;
			case MSG_MODIFY_REQUEST_FAIL: //失败
				//显示报错
				if(!TextUtils.isEmpty(msg.getData().getString("errorMsg"))){
					showTopTip(true,msg.getData().getString("errorMsg"),true);
				}else{
					showTopTip(true, getResources().getString(R.string.txt_network_error),true);
				}
				editOldPwd.setText("");
				editNewPwd.setText("");
				editNewPwdToo.setText("");
				modifyPasswordDialog.hide();
				break;
			case MSG_MODIFY_RESULT: // 处理返回结果
				showToast("密码修改成功");
				ModifyPasswordActivity.this.finish();
				break;
			}
		}
		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_modify_password);
		super.init();
		getAccountInfo();
	}
	
	/**
	 * 获取用户信息
	 */
	private void getAccountInfo() {
		// A null account means no one is logged in. onClick checks again before sending, because
		// getDataFromNet dereferences mAccountInfo.
		mAccountInfo = AccountUtil.getLoginedAccount(this);
		if (mAccountInfo == null) {
			showTopTip(true, "请先登录", true);
		}
	}
	

	/***
	 * 提交修改密码
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modify_pwd: {   
			hideSoftInputFromWindow(editOldPwd);
			
			// 获取数据
			mOldPwd = editOldPwd.getText().toString().trim();
			mNewPwd = editNewPwd.getText().toString().trim();
			String mNewPwdToo = editNewPwdToo.getText().toString().trim();
			// 检查是否为空
			if (TextUtils.isEmpty(mOldPwd)) {
				showTopTip(true, "请输入原密码", true);
				break;
			}
			if (TextUtils.isEmpty(mNewPwd)) {
				showTopTip(true, "请输入新密码", true);
				break;
			}
			if (TextUtils.isEmpty(mNewPwdToo)) {
				showTopTip(true, "请确认新密码", true);
				break;
			}
			// 检查密码长度
			if (mNewPwd.length() < 8) {
				editNewPwd.setText("");
				editNewPwdToo.setText("");
				showTopTip(true, "新密码需为8位以上", true);
				break;
			}
			// 检查俩次新密码是否一致
			if (!mNewPwd.equals(mNewPwdToo)) {
				editNewPwd.setText("");
				editNewPwdToo.setText("");
				showTopTip(true, "两次输入的新密码不一致，请重试", true);
				break;
			}
			if (mAccountInfo == null) {
				showTopTip(true, "请先登录", true);
				break;
			}
			// The request goes through the handler rather than a direct call, so the dialog is
			// shown in the same step that starts the network call.
			if (NetworkUtil.isConnected(this.getApplicationContext())) {
				mHandler.sendEmptyMessage(MSG_MODIFY_REQUEST);
			} else {
				showTopTip(true, getResources().getString(R.string.txt_network_error),true);
			}
			break;
		}
		
		case R.id.titlebtn_left_act:
			finish();
			break;

		}
		
	}
	
	/***
	 * 提交数据到服务器
	 */
	private void getDataFromNet() {
		
		// 第一步：准备url
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", mAccountInfo.getUser_id());
		map.put("UUID", mAccountInfo.getUUID());
		map.put("oldPwd", mOldPwd);
		map.put("newPwd", mNewPwd);
		
		// VolleyUtil builds the URL from the map, so both passwords travel as URL parameters. The
		// StringRequest constructor with only two listeners sends a GET.
		String url = VolleyUtil.getAbsolutUrl("https://api.learnhub.example/v2/modifyPwd", map);
		
		// 第二步：创建Request对象
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 成功获取响应后的操作
						try {
							Gson gson = new Gson();
							ResponseRegister mdPwd = gson.fromJson(response,
									ResponseRegister.class);
							// A body of JSON null makes fromJson return null. isSuccess then
							// throws, and the catch below turns that into a failure message.
							if (mdPwd.isSuccess()) {
								mHandler.sendEmptyMessage(MSG_MODIFY_REQUEST_SUCCESS);
							} else {
								//服务器返回错误
								Message msg = mHandler.obtainMessage();
								msg.getData().putString("errorMsg", mdPwd.getMessage());
								msg.what = MSG_MODIFY_REQUEST_FAIL;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("BaseActivity",
									"Json 解析失败,response:" + response);
							// 发送到显示视图
							mHandler.sendEmptyMessage(MSG_MODIFY_REQUEST_FAIL);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 网络访问出错
						LogUtil.e("BaseActivity",error.getMessage(), error);
						// 发送到显示错误
						mHandler.sendEmptyMessage(MSG_MODIFY_REQUEST_FAIL);
					}
				});
		// 第三步：添加到请求队列
		mQueue.add(stringRequest);
	}
	
	
	
	/**
	 * 初始化顶部标题条
	 */
	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_modify_password);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
 		titleTxtCenter.setText(CURR_TITLE);
 		titleBtnLeft.setOnClickListener(this);
	}

	@Override
	protected void initComponent() {
		editOldPwd = (ClearableEditText) this.findViewById(R.id.edit_modify_oldpwd);
		editNewPwd = (ClearableEditText) this.findViewById(R.id.edit_modify_newpwd);
		editNewPwdToo = (ClearableEditText) this.findViewById(R.id.edit_modify_newpwd_too);
		//修改按钮点击事件
		this.findViewById(R.id.btn_modify_pwd).setOnClickListener(this);
		// The dialog is created once and shown or hidden for each request.
		modifyPasswordDialog= DialogUtil.createLoadingDialog(new DialogParam(this,"请稍后..",true));
	}
	
	
	/**
	 * 当Activity被销毁的时候调用
	 */
	@Override
	protected void onDestroy() {
		// The dialog is dismissed so its window does not outlive the activity.
		if (modifyPasswordDialog!= null) {
			modifyPasswordDialog.dismiss();
		}
		super.onDestroy();
	}

}
