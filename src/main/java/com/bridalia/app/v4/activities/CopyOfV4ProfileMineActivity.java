/*
 * Shows the logged-in account's profile: onCreate runs init, reads the account from V4AccountUtil
 * and, when one exists, copies its fields into the views that initComponent looked up. requestData
 * sends a login POST with fixed credentials through the base class, and its success and failure
 * callbacks only log the outcome. The title bar back button goes through onBackPressed, and the
 * avatar row only shows a toast.
 */
package com.bridalia.app.v4.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.utils.DecriptUtil;
import com.bridalia.app.v4.utils.V4AccountUtil;

import org.xutils.http.RequestParams;

public class CopyOfV4ProfileMineActivity extends BaseActivityV4{
	
	private static final String CURR_TITLE = "详细资料";
	
	private V4Account mAccount;
	
	private int currClipType;	
	
	private ImageView ivGender;
	
	private TextView tvName, tvEdu, tvCity, tvJob, tvQq, tvTarget, tvBase, tvBirth, tvYear, tvSchool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_profile_mine);
		
		super.init();
		
		// Read after init so the TextViews are already assigned; without an account the views keep
		// their layout text.
		mAccount = V4AccountUtil.getLoginedAccount(this);
		
		if(mAccount != null){
			setAccountInfo();
		}
	}	
	
	private void setAccountInfo(){
		tvName.setText(mAccount.getNick_name());
		tvEdu.setText(mAccount.getDegree());
		tvCity.setText(mAccount.getWork_city());
		tvJob.setText(mAccount.getIn_service());
		tvQq.setText(mAccount.getQq());
		tvTarget.setText(mAccount.getStudy_goal());
		tvBase.setText(mAccount.getStudy_base());
		tvBirth.setText(mAccount.getBirthday());
		tvYear.setText(mAccount.getService_year());
		tvSchool.setText(mAccount.getSchool());
		// Gender is matched against two exact strings; any other value, including null, leaves the
		// gender image as the layout set it.
		if("男".equals(mAccount.getGender())){
			ivGender.setImageResource(R.drawable.v4_boy);
		}else if("女".equals(mAccount.getGender())){
			ivGender.setImageResource(R.drawable.v4_girl);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebtn_left_act:
			// Back goes through onBackPressed rather than finish, so any base-class back handling
			// still runs.
			onBackPressed();
			break;
		case R.id.v4_layout_avatar:
			showToast("修改头像,建设中...");
			break;
		}
	}
	
	@Override
	protected void requestData(int type) {
		// Form fields go as body parameters, and the password passes through DecriptUtil.SHA1
		// before sending. type is handed on, so the callbacks receive the same value.
		RequestParams params = new RequestParams("http://203.0.113.10:8080/rest/");
		params.addBodyParameter("method", "login");
		params.addBodyParameter("name", "USERNAME_PLACEHOLDER");
		params.addBodyParameter("password", DecriptUtil.SHA1("PASSWORD_PLACEHOLDER"));
		params.addBodyParameter("type", "1");
		
		super.requestData(params, type);
	}
	
	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Dev/Debug", "**************数据加载成功!!!");
		LogUtil.d("Dev/Debug", "Result:"+result);
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("Dev/Debug", "**************数据加载失败!!!");
		// ex may be null, so the stack trace is printed only when one is present.
		if(ex != null){
			ex.printStackTrace();
		}
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		
		findViewById(R.id.v4_layout_avatar).setOnClickListener(this);
		
		ivGender = (ImageView) findViewById(R.id.v4_img_gender);
		
		tvName = (TextView) findViewById(R.id.v4_tv_name);
		tvEdu = (TextView) findViewById(R.id.v4_tv_edu);
		tvCity = (TextView) findViewById(R.id.v4_tv_city);
		tvJob = (TextView) findViewById(R.id.v4_tv_job);
		tvQq = (TextView) findViewById(R.id.v4_tv_qq);
		tvTarget = (TextView) findViewById(R.id.v4_tv_target);
		tvBase = (TextView) findViewById(R.id.v4_tv_base);
		tvYear = (TextView) findViewById(R.id.v4_tv_year);
		tvSchool = (TextView) findViewById(R.id.v4_tv_school);
		tvBirth = (TextView) findViewById(R.id.v4_tv_birthday);
	}
}
