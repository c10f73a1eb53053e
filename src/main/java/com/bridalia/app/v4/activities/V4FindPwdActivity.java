/*
 * Lets a user set a new password after proving control of the account with a verification code.
 * The get-code control posts a phone number to a check endpoint. On success it stores the send
 * time in shared preferences and starts a one-second countdown, driven by mHandler, that keeps the
 * control unclickable until it reaches zero. onCreate reads that stored time, so the countdown
 * resumes when the screen is reopened. The reset button validates the fields and hands the request
 * to the base activity, whose onRequestSuccess and onRequestFailed callbacks report the outcome.
 */
package com.bridalia.app.v4.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.http.response.V4ResBase;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 忘记密码 -> 修改密码
 *
 */
public class V4FindPwdActivity extends BaseActivityV4 {
    /**
     * Message code for one countdown tick; startCountdown sends it delayed, and getVerifyCode
     * sends it immediately once a code is sent.
     */
    private static final int WHAT_START_COUNT_DOWN = 1;
    /**
     * Seconds the get-code control stays unclickable after a send, and also the value
     * currCountDown is reset to when a countdown ends.
     */
    private static final int MAX_COUNT_DOWN = 60;

    private ImageView pwdVisible;
	private boolean isVisible = false;

    private TextView tvGetCode;
	private EditText etAccount, etCode, etPwd;
	/**
	 * Seconds left in the countdown; stays -1 until onCreate computes it from the stored send
	 * time.
	 */
	private int currCountDown = -1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case WHAT_START_COUNT_DOWN:
				// Queued ticks are cleared first so an extra immediate tick cannot leave two
				// pending messages that count down twice as fast.
				mHandler.removeMessages(WHAT_START_COUNT_DOWN);
				currCountDown --;
                startCountdown(currCountDown);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_find_pwd);
		super.init();
		
		try {
            // The default of -1 when no code was ever sent makes the gap very large, so the
            // countdown starts below zero and the control stays clickable.
            long t1 = (long) SharedPreferencesUtil.getParam(this, "LAST_GET_VERIFY_CODE_TIME_FORGET", -1l);
			long currTime = System.currentTimeMillis();
			// Example: a code sent 20 s ago gives gap 20 and currCountDown 40, so the control
			// shows 40 s and keeps ticking; one sent 90 s ago gives -30 and the control is
			// re-enabled at once.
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
			getVerifyCode(1);
			break;
		case R.id.v4_img_pwd_visible:
			if(isVisible){
				isVisible = false;
				pwdVisible.setImageResource(R.drawable.v4_pwd_invisible);
				// 129 is text input with the password variation, so characters are masked; 144
				// below is the visible-password variation.
				etPwd.setInputType(129);
			}else{
				isVisible = true;
				pwdVisible.setImageResource(R.drawable.v4_pwd_visible);
				etPwd.setInputType(144);
			}
            // Moves the cursor back to the end after the input type change so typing continues
            // after the last character.
            Editable etext = etPwd.getText();
	        if (etext instanceof Spannable) {
	            Spannable spanText = etext;
	            Selection.setSelection(spanText, etext.length());
	        }
			break;
		case R.id.v4_btn_reset:
			requestData(0);
			break;
		}
	}

	/**
	 * A positive time shows the remaining seconds, blocks clicks and schedules the next tick one
	 * second later. Zero or less stops ticking, resets currCountDown to MAX_COUNT_DOWN and
	 * restores the send label.
	 */
	private void startCountdown(int time){
        if(time > 0){
        	tvGetCode.setText("重新发送" + "(" + time + "s)");
            tvGetCode.setClickable(false);
            mHandler.sendEmptyMessageDelayed(WHAT_START_COUNT_DOWN, 1000);
        }else{
            mHandler.removeMessages(WHAT_START_COUNT_DOWN);
            currCountDown = MAX_COUNT_DOWN;
            tvGetCode.setText("发送验证码");
            tvGetCode.setClickable(true);
        }
    }
	
	/**
	 * Posts the number only if it is a valid phone number, sending type as a string (the click
	 * handler passes 1). The countdown starts only when the server reports success, and the send
	 * time is saved first so a reopened screen resumes it.
	 */
	private void getVerifyCode(int type){
		String inputPhone = String.valueOf(etAccount.getText());
		if(MyTextUtils.isPhoneNumber(inputPhone)){
			RequestParams params = new RequestParams("https://www.course-site.example/v4/checkPhone/");
			params.addBodyParameter("account", inputPhone);
			params.addBodyParameter("type", String.valueOf(type));

			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					V4ResBase reData = null;
					try {
						reData = new Gson().fromJson(result, V4ResBase.class);
					} catch (Exception e) {
						showToast("获取验证码失败");
						return;
					}
					
					if(reData.isSuccess()){
						showToast("验证码已发送");
						SharedPreferencesUtil.setParam(V4FindPwdActivity.this, "LAST_GET_VERIFY_CODE_TIME_FORGET", System.currentTimeMillis());
                        // After a finished countdown currCountDown is MAX_COUNT_DOWN, so this
                        // immediate tick decrements it and shows 59 s.
                        mHandler.sendEmptyMessage(WHAT_START_COUNT_DOWN);
					}else{
						showToast(String.valueOf(reData.getMessage()));
					}
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					showToast("获取验证码失败");
				}
				
				@Override
				public void onCancelled(CancelledException cex) {
				}
			});
		}else{
			showToast("请输入正确的手机号");
		}
	}
	
	@Override
	protected void requestData(int type) {
		String account = etAccount.getText().toString().trim();
		String password = etPwd.getText().toString();
		String code = etCode.getText().toString();
		if (TextUtils.isEmpty(account)) {
			showToast(String.valueOf(etAccount.getHint()));
		} else if (!MyTextUtils.isPhoneNumber(account)
				&& !MyTextUtils.isEmail(account)) {
			showToast(String.valueOf(etAccount.getHint()));
		}else if(TextUtils.isEmpty(code)){
			showToast(String.valueOf(etCode.getHint()));
		}else if(code.length() != 6){
			showToast("验证码错误");
		} else if (TextUtils.isEmpty(password)) {
			showToast(String.valueOf(etPwd.getHint()));
		} else {
			showToast("正在重置" + "," + "请稍后...");
			RequestParams params = new RequestParams("https://www.course-site.example/v4/findPassword/");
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
		V4ResBase reData;
		try {
			reData = new Gson().fromJson(result, V4ResBase.class);
			if (reData.isSuccess()) {
				showToast("密码找回成功,请登录!");
				finish();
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
		if(ex != null){
			ex.printStackTrace();
		}
		showToast("找回密码失败");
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
		
		findViewById(R.id.v4_btn_reset).setOnClickListener(this);
		
		etAccount = (EditText) findViewById(R.id.v4_et_account);
		etCode = (EditText) findViewById(R.id.v4_et_code);
		etPwd = (EditText) findViewById(R.id.v4_et_pwd);
		
	}
	
}
