/*
 * Runs a multi-step flow that binds a phone number to the logged-in account, or replaces the
 * number it already has. Each step validates input in onClick and posts MSG_UPDATE_PHONENUM to
 * mHandler, which shows a loading dialog and sends a GET request whose "step" parameter is
 * currStep. The xUtils callback posts MSG_PHONE_SUCCESS or MSG_PHONE_FAIL back to the handler. On
 * success the handler advances currStep and switches which input layout is visible. After the last
 * step it stores the account JSON in SharedPreferences and finishes.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.ClearableEditText;

/**
 * 增加手机号码
 */
@SuppressLint("HandlerLeak")
public class AddOrUpdatePhoneActivity  extends BaseSwipeActivity{
	
	/**
	 * Static, so it is shared by every instance; getAccountInfo overwrites it before the title bar
	 * reads it.
	 */
	private static String currTitle  = "新增/修改手机号码";
	private View  layoutPhoneNum,layoutCode,layoutNewPhoneNum,view;
	private ClearableEditText  editNum,editCode,editNewNum,editNewNumToo;
	private TextView  btnGetCode,txtPhoneNum;
	private Dialog  phoneDialog,confirmDialog;
	
	private AccountInfo  mAccountInfo;
	/**
	 * mPhoneNum is the number sent as phoneNum and is reassigned at each step; mOldPhoneNum stays
	 * null when the account has no phone.
	 */
	private String  mPhoneNum = "",mCode="",mOldPhoneNum;
	/**
	 * Change flow: 1 sends a code to the old number, 2 checks that code, 3 sends a code to the new
	 * number, 4 checks it; binding uses only steps 1 and 2.
	 */
	private int  currStep = 1;
	private boolean  isAlterPhone = true; //true为修改手机号，false为新增/绑

	private static final int  MSG_PHONE_RESULT = 1,MSG_UPDATE_PHONENUM = 2,MSG_PHONE_SUCCESS = 3,MSG_PHONE_FAIL = 4;
	/**
	 * Runs on the main thread, so the network callback never touches views directly and only posts
	 * these codes.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// mAccountInfo already holds the phone returned by the server in onSuccess, so
				// this persists the updated account.
				case MSG_PHONE_RESULT:
					//将数据写回SharedPreferences,并关闭该activity
					String accountJson = gson.toJson(mAccountInfo);
			    	SharedPreferencesUtil.setParam(getApplicationContext(), "IS_LOGIN", true);
			    	SharedPreferencesUtil.setParam(getApplicationContext(), "ACCOUNT_INFO_V4", accountJson);
			    	finish();			
					break;
				case MSG_UPDATE_PHONENUM:
					// The loading dialog shown here is hidden again by the MSG_PHONE_SUCCESS and
					// MSG_PHONE_FAIL branches.
					phoneDialog.show();
					addOrUpdatePhoneNum();
					break;
				case MSG_PHONE_SUCCESS:
					// Each branch handles the step whose request just succeeded and moves the
					// screen on to the next one.
					if(currStep == 1){						
						 currStep++;
						 showTopTip(false, getString(R.string.txt_phone_msg_code), true);
						 btnGetCode.setText(getString(R.string.txt_code_has_send));
						 btnGetCode.setOnClickListener(null);
						 // In the bind flow the code layout appears below the number field, so it
						 // is moved to top margin 34 first.
						 if(!isAlterPhone) setLayoutY(34);
						 layoutPhoneNum.setVisibility(View.GONE);
						 layoutCode.setVisibility(View.VISIBLE);
						 layoutNewPhoneNum.setVisibility(View.GONE);
					}else if(currStep == 2){
						currStep++;
						layoutPhoneNum.setVisibility(View.GONE);
						layoutCode.setVisibility(View.INVISIBLE);
						layoutNewPhoneNum.setVisibility(View.VISIBLE);	
						// Binding ends once the code is verified, so step 2 success saves the
						// number and finishes without asking for a new number.
						if(!isAlterPhone){
							mAccountInfo.setPhone(mPhoneNum);
							mHandler.sendEmptyMessage(MSG_PHONE_RESULT);
						}				
					}else if(currStep == 3){
						currStep++;	
						showTopTip(false, getString(R.string.txt_phone_msg_code), true);
						txtPhoneNum.setVisibility(View.INVISIBLE);
						btnGetCode.setVisibility(View.GONE);
						// Clears the old-number code so the user must type the code sent to the
						// new number.
						editCode.setText("");
						setLayoutY(34);
						layoutPhoneNum.setVisibility(View.GONE);
						layoutCode.setVisibility(View.VISIBLE);
						layoutNewPhoneNum.setVisibility(View.GONE);
					}else if(currStep == 4) {					
						mAccountInfo.setPhone(mPhoneNum);
						mHandler.sendEmptyMessage(MSG_PHONE_RESULT);
					}else{
						// A currStep outside 1–4 falls through to the failure message.
						mHandler.sendEmptyMessage(MSG_PHONE_FAIL);
					}
					phoneDialog.hide();
					break;
				case MSG_PHONE_FAIL:
					// The bundle holds "errorMsg" only when the server rejected the request;
					// network and parse failures leave it empty and get the generic network error.
					String errorMsg = msg.getData().getString("errorMsg");
					if(!TextUtils.isEmpty(errorMsg)){
						showTopTip(true, msg.getData().getString("errorMsg"), true);
					}else {
						showTopTip(true, getResources().getString(R.string.txt_network_error), true);
					}
					phoneDialog.hide();
					break;
				default:
					break;
			}
		}	
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_add_or_upate);
		// Runs before super.init() so isAlterPhone, mOldPhoneNum and currTitle are set before any
		// view setup that reads them.
		getAccountInfo();
		super.init();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_phone_next_tip1:
			hideSoftInputFromWindow(editNum);
			mPhoneNum = editNum.getText().toString().trim();
			if(TextUtils.isEmpty(mPhoneNum)){
				showTopTip(true, "手机号码不能为空", true);			
			}else if(!CheckUtil.isPhoneNumber(mPhoneNum)){
				showTopTip(true, "手机号码格式不正确", true);
			}else{
				// Resets to step 1 so a repeat tap resends the code instead of sending a later
				// step.
				currStep = 1;
				if (NetworkUtil.isConnected(this)) {
					mHandler.sendEmptyMessage(MSG_UPDATE_PHONENUM);
				} else {
					showTopTip(true, getResources().getString(R.string.txt_network_error), true);
				}
			}
			break;
		case R.id.btn_phone_next_tip2:
			hideSoftInputFromWindow(editCode);
			mCode = editCode.getText().toString().trim();
			if(TextUtils.isEmpty(mCode)){
				showTopTip(true, "请输入验证码", true);			
			}else {
				// Before step 3 the code belongs to the old number, so the number is reset to it
				// and the step forced to 2; at step 4, mPhoneNum keeps the new number set by
				// btn_phone_next_tip3.
				if (isAlterPhone && currStep < 3) { // 修改手机号
					mPhoneNum = mOldPhoneNum;
					currStep = 2;
				}
				if (NetworkUtil.isConnected(this)) {
					mHandler.sendEmptyMessage(MSG_UPDATE_PHONENUM);
				} else {
					showTopTip(true, getResources().getString(R.string.txt_network_error), true);
				}
			}
			break;
		case R.id.btn_phone_get_code:
			// Resends the code to the existing number by repeating step 1 with it.
			mPhoneNum = mOldPhoneNum;
			currStep = 1;
			if (NetworkUtil.isConnected(this)) {
				mHandler.sendEmptyMessage(MSG_UPDATE_PHONENUM);
			} else {
				showTopTip(true, getResources().getString(R.string.txt_network_error), true);
			}
			break;
		case R.id.btn_phone_next_tip3:
			// Only the first entry is format-checked; the equality test then makes the second
			// match it. For example, "13800000000" and "13800000001" pass the format check but
			// fail on the mismatch.
			mPhoneNum = editNewNum.getText().toString().trim();	
			String mPhoneNumToo = editNewNumToo.getText().toString().trim();
			if(TextUtils.isEmpty(mPhoneNum)){
				showTopTip(true, "请输入新号码", true);			
			}else if(TextUtils.isEmpty(mPhoneNumToo)){
				showTopTip(true, "请确认新号码", true);
			}else if(!CheckUtil.isPhoneNumber(mPhoneNum)){
				showTopTip(true, "手机号码格式不正确，请重试", true);
			}else if(!mPhoneNum.equals(mPhoneNumToo)){
				showTopTip(true, "两次输入的号码不一样", true);
			}else{
				if (NetworkUtil.isConnected(this)) {
					mHandler.sendEmptyMessage(MSG_UPDATE_PHONENUM);
				} else {
					showTopTip(true, getResources().getString(R.string.txt_network_error), true);
				}
			}
			break;
		case R.id.titlebtn_left_act: // title 左边按钮
			// After step 1 a request has already reached the server, so leaving asks for
			// confirmation first.
			if(currStep > 1){
				if(confirmDialog == null) initConfirmDialog();
				confirmDialog.show();
			}else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	private void getAccountInfo(){
		mAccountInfo = AccountUtil.getLoginedAccount(this);
		// With no logged-in account, the user is told to log in and the activity finishes.
		if(mAccountInfo == null) {
			showToast("请先登录");
			finish();
		}else if(TextUtils.isEmpty(mAccountInfo.getPhone())){
			isAlterPhone = false;
			currTitle = "绑定手机";
		}else{
			isAlterPhone = true;
			mOldPhoneNum = mAccountInfo.getPhone();
			currTitle = "更换手机";
		}
	}
	
	private void addOrUpdatePhoneNum(){
		addOrUpdatePhoneNumByXutils();
	}
	
	/**
	 * 通过Xutils封装成的http请求，处理绑/换手机
	 */
	private void addOrUpdatePhoneNumByXutils() {
		// 初始化参数
		RequestParams params = new RequestParams();
		// step and vcode tell the server which stage this is; vcode stays empty until a code has
		// been entered.
		params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
		params.addQueryStringParameter("client", "android");
		params.addQueryStringParameter("phoneNum", mPhoneNum);
		params.addQueryStringParameter("UUID", mAccountInfo.getUUID());
		params.addQueryStringParameter("userId", String.valueOf(mAccountInfo.getUser_id()));
		params.addQueryStringParameter("step", String.valueOf(currStep));
		params.addQueryStringParameter("vcode", mCode);
		
		// 初始化URL
		String url;
		// The endpoint depends only on isAlterPhone, which is fixed in getAccountInfo; the step
		// parameter selects the stage within it.
		if (isAlterPhone) { 
			url = "https://api.service.example/v2/updatePhone";
		} else {
			url = "https://api.service.example/v2/addPhone";
		}
		HttpUtils http = new HttpUtils();
		// 配置当前请求的缓存时间定义为不用缓存的(缓存时间为0)
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					// The response is ignored if the activity is already finishing, so no message
					// reaches a closed screen.
					if (isFinishing())
						return;
					try {
						ResponseRegister updatePhone = gson.fromJson(responseInfo.result, ResponseRegister.class);
						if (updatePhone.isSuccess()) {
							// Each successful step copies the phone the server returns into
							// mAccountInfo; the confirm dialog resets it if the user quits.
							mAccountInfo.setPhone(updatePhone.getData().getPhone());
							mHandler.sendEmptyMessage(MSG_PHONE_SUCCESS);
						}else {
							Message msg = mHandler.obtainMessage();
							msg.getData().putString("errorMsg", updatePhone.getMessage());
							msg.what = MSG_PHONE_FAIL;
							mHandler.sendMessage(msg);
						}	
					} catch (Exception e) {
						// Any failure while parsing or reading the response, including a null
						// parse result, is reported as the generic failure.
						e.printStackTrace();
						LogUtil.e("BaseActivity", "Json 解析失败,response:" + responseInfo.result);
						mHandler.sendEmptyMessage(MSG_PHONE_FAIL);
					}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				mHandler.sendEmptyMessage(MSG_PHONE_FAIL);
			}
		});
	}
	
	@Override
    public void onBackPressed() {
    	if(currStep > 1){
    		if(confirmDialog == null) initConfirmDialog();
    		confirmDialog.show();
    	}else{
    		super.onBackPressed();
    	}
    }
	
	//设置layout的Y轴
	private void setLayoutY(int y){
		// Copies the current layout params of view and replaces only the top margin with y, in
		// pixels, keeping the left and right margins.
		ViewGroup.MarginLayoutParams  margin=new ViewGroup.MarginLayoutParams(view.getLayoutParams()); 
		margin.setMargins(margin.leftMargin, y, margin.rightMargin, margin.height); 
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin); 
		view.setLayoutParams(layoutParams);
	}
	
	//初始化是否有放弃更改验证码
	private void initConfirmDialog() {
		DialogParam param = new DialogParam(this, "尚未完成修改，您确定要退出吗？", true);
		param.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quitting midway resets the phone to mOldPhoneNum before saving, which undoes
				// numbers copied in by earlier onSuccess calls.
				mAccountInfo.setPhone(mOldPhoneNum);
				String accountJson = gson.toJson(mAccountInfo);
		    	SharedPreferencesUtil.setParam(getApplicationContext(), "IS_LOGIN", true);
		    	SharedPreferencesUtil.setParam(getApplicationContext(), "ACCOUNT_INFO_V4", accountJson);
				confirmDialog.dismiss();
				finish();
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

	/**
	 * 初始化导航条
	 */
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_phone_add_or_updata);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		// currTitle was chosen in getAccountInfo according to whether the account already has a
		// phone.
		titleTxtCenter.setText(currTitle);
		titleBtnLeft.setOnClickListener(this);
	}
	
	/**
	 * 初始化控件
	 */
	protected void initComponent() {
		editNum = (ClearableEditText) findViewById(R.id.edit_phone_input_phonenum);
		findViewById(R.id.btn_phone_next_tip1).setOnClickListener(this);
		txtPhoneNum = (TextView) findViewById(R.id.txt_phone_num);
		editCode = (ClearableEditText) findViewById(R.id.edit_phone_input_code);
		findViewById(R.id.btn_phone_next_tip2).setOnClickListener(this);
		btnGetCode = (TextView) findViewById(R.id.btn_phone_get_code);
		btnGetCode.setOnClickListener(this);
		editNewNum = (ClearableEditText) findViewById(R.id.edit_phone_input_newphonenum);
		editNewNumToo = (ClearableEditText) findViewById(R.id.edit_phone_input_newphonenum_too);
		findViewById(R.id.btn_phone_next_tip3).setOnClickListener(this);
		
		layoutPhoneNum = findViewById(R.id.layout_phone_input_phonenum);
		layoutCode = findViewById(R.id.layout_phone_input_code);
		layoutNewPhoneNum = findViewById(R.id.layout_phone_input_newphonenum);
		// setLayoutY always moves the code layout, because view refers to it.
		view = layoutCode;
		
		// Changing a number starts at the code layout, showing the current number and the get-code
		// button; binding starts at the number input.
		if(isAlterPhone){
			layoutPhoneNum.setVisibility(View.GONE);
			layoutCode.setVisibility(View.VISIBLE);
			txtPhoneNum.setVisibility(View.VISIBLE);
			btnGetCode.setVisibility(View.VISIBLE);
			txtPhoneNum.setText("您的手机号码为："+ mOldPhoneNum);
		}else{
			layoutPhoneNum.setVisibility(View.VISIBLE);
			layoutCode.setVisibility(View.GONE);
			txtPhoneNum.setVisibility(View.GONE);
			btnGetCode.setVisibility(View.GONE);
		}
		layoutNewPhoneNum.setVisibility(View.GONE);
		
		// false is passed here, while the confirm dialog passes true.
		DialogParam param = new DialogParam(this, "请稍后...", false);
		phoneDialog = DialogUtil.createLoadingDialog(param);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the loading dialog here keeps it from outliving its activity window when the
		// activity closes mid-request.
		if(phoneDialog!=null) phoneDialog.dismiss();
	}
	
}
