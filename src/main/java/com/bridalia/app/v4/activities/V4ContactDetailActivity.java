/*
 * Shows the logged-in account's basic details from the locally stored account, with no network
 * request. onCreate binds the views through init, then fills them from the account. If no account
 * is stored, the views keep their layout defaults. Two buttons either open the detailed profile
 * editor or close this screen. The request callbacks exist only to satisfy the base class.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.utils.V4AccountUtil;

public class V4ContactDetailActivity extends BaseActivityV4 {
	private static final String CURR_TITLE = "基本信息";
	
	private TextView tvName;
	private TextView tvSchool;
	private TextView tvEdu;
	private TextView tvBirth;
	private ImageView ivGender;
	
	/**
	 * Taken from local storage once in onCreate and not reloaded.
	 */
	private V4Account mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_profile_info_base);
		super.init();
		
		mAccount=V4AccountUtil.getLoginedAccount(this);
		if(mAccount!=null){
			setAccountInfo();
		}
	}
	
	private void setAccountInfo(){
		// Name, school and birthday are copied as stored, with no fallback when they are empty.
		tvName.setText(mAccount.getNick_name());
		tvSchool.setText(mAccount.getSchool());
		tvBirth.setText(mAccount.getBirthday());
		// Education uses the degree first, then the degree text, then a fixed label. For example,
		// an empty degree with degree text set shows the degree text.
		if(!TextUtils.isEmpty(mAccount.getDegree())){
			tvEdu.setText(mAccount.getDegree());
		}else if(!TextUtils.isEmpty(mAccount.getDegreeTxt())){
			tvEdu.setText(mAccount.getDegreeTxt());
		}else{
			tvEdu.setText("无学历");
		}
		
		// Only the two exact gender strings change the icon. Any other value keeps the layout's
		// default image.
		if("男".equals(mAccount.getGenderTxt())){
			ivGender.setImageResource(R.drawable.v4_boy);
		}else if("女".equals(mAccount.getGenderTxt())){
			ivGender.setImageResource(R.drawable.v4_girl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			onBackPressed();
			break;
		case R.id.v4_btn_now:
			Intent intent=new Intent(V4ContactDetailActivity.this, V4ProfileDetailInfoActivity.class);
			// Opens the detailed profile screen through the base class's startActFinishCurr
			// helper.
			startActFinishCurr(intent);
			break;
		case R.id.v4_btn_later:
			// The "later" button only closes this screen.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty because everything shown comes from the stored account. The two callbacks below
	 * only log.
	 */
	@Override
	protected void requestData(int type) {
		
	}

	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:" + result);
		
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if (ex != null) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView
				.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);

		LogUtil.d(TAG, "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		tvName=(TextView)findViewById(R.id.v4_tv_nickname);
		tvSchool=(TextView)findViewById(R.id.v4_tv_school);
		tvEdu=(TextView)findViewById(R.id.v4_tv_edu);
		tvBirth=(TextView)findViewById(R.id.v4_tv_birthday);
		ivGender=(ImageView)findViewById(R.id.v4_img_gender);
		findViewById(R.id.v4_btn_now).setOnClickListener(this);
		findViewById(R.id.v4_btn_later).setOnClickListener(this);
	}
}
