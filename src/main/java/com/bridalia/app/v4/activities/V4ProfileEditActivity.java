/*
 * Runs a six-page profile editor in a pager that cannot be swiped: nickname, school, gender,
 * degree, birthday and avatar, with a summary table that fills in as each step is confirmed. With
 * no MODIFY_INDEX extra (-1) the pages run in order, choices build up in the curr* fields, and the
 * avatar page submits them all in one request before opening AvatarClipActivity. With an index
 * from 0 to 4, only that page is shown, its button submits one field, and the activity finishes on
 * success. Indexes -1, 2 and 3 first load option ids from the server, because the gender and
 * degree buttons carry those ids. The pager is built only after that load succeeds.
 */
package com.bridalia.app.v4.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.AvatarClipActivity;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.http.response.V4ResChoise;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.bridalia.app.v4.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.xutils.http.RequestParams;

/**
 * 基本信息编辑
 */
public class V4ProfileEditActivity extends BaseActivityV4{
	/**
	 * 对应titlebar布局的title名称
	 */
	private static final String CURR_TITLE = "基本信息";

	/**
	 * 头像剪切
	 * @see com.bridalia.app.v2.activities.AvatarClipActivity
	 */
	public static final int INFO_TO_CLIPSQUARE = 2;
	/**
	 * Stored in currClipType and sent to AvatarClipActivity as the "type" extra.
	 */
	public static final int TYPE_PICK_PHOTO = 0;
	public static final int TYPE_PICK_ALBUM = 1;

	/**
	 * Codes passed to the base requestData and routed back to onRequestSuccess or onRequestFailed
	 * to pick the response handling.
	 */
	private static final int REQUEST_TYPE_INFO_CHOISE = 0;
	private static final int REQUEST_TYPE_INFO_SUBMIT_USER_INFO = 1;
	private static final int REQUEST_TYPE_INFO_SUBMIT_SINGLE = 2;

	/**
	 * Page order is 0 nickname, 1 school, 2 gender, 3 degree, 4 birthday, 5 avatar, which matches
	 * the modifyIndex values used by modifySingleAttribute and onRequestSuccess.
	 */
	private NoScrollViewPager mViewPager;

	private List<View> mPages;
	/**
	 * Nickname and school inputs, assigned in initViewPager; onPause hides the keyboard for both.
	 */
	private EditText et1,et2;

	/**
	 * 展示信息的table
	 */
	private ViewGroup tableLayout;
	/**
	 * Summary table views, hidden in initComponent and revealed one by one as steps are confirmed.
	 */
	private ImageView ivGender;
	private TextView tvBirth,tvName,tvSchool,tvEdu;


	/**
	 * 当前头像剪切图是类目
	 */
	private int currClipType;

	private V4Account mAccount;
	private V4ResChoise.ChoiseData mChoiseData;

	/**
	 * 当前保存的信息
	 */
	private String currNickname = "",currSchool = "";
	/**
	 * Gender and degree hold server option ids as strings, read from the tapped view's content
	 * description; these ids are what gets submitted.
	 */
	private String currGender = "0",currDegree = "0";

	/**
	 * 当前单个修改属性的字段
	 */
	private int modifyIndex = -1;

	/**
	 * Display text for gender and degree; after a successful submit, the account stores this text
	 * rather than the ids.
	 */
	private String currGenderTxt = "",
			currDegreeTxt = "",
			currBirthday = "";

	/**
	 * Used by setFocus to post the delayed focus task on the main thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			}
		}
	};


	/**
	 * 年月日数据 begin
	 */
	private String[] mYears,mMonths,mDays;
	// 默认的年月日
	private String currYear = "1990";
	/**
	 * Zero-padded strings that must match wheel labels exactly, such as "01"; they are joined as
	 * year-month-day, and the 1990-01-01 default applies when the account has no parsable
	 * birthday.
	 */
	private String currMonth = "01";
	private String currDay = "01";
	private WheelView wheelYear,wheelMonth,wheelDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_profile_edit);
		super.init();
		// The default of -1 selects the full step-by-step flow; 0 to 4 selects single-field
		// editing of that page.
		modifyIndex = getIntent().getIntExtra("MODIFY_INDEX", -1);
		mAccount = V4AccountUtil.getLoginedAccount(this);
		if(mAccount == null){
			showMsgDialog("请先登录!");
		}else{
			// 首次修改资料(进行整个流程修改)
			if(modifyIndex == -1 || modifyIndex == 2 || modifyIndex == 3){
				// Gender and degree pages need server option ids, so the pager waits for the
				// choices response; indexes 0, 1 and 4 build it at once.
				requestData(REQUEST_TYPE_INFO_CHOISE);
			}else{
				initViewPager();
				setAccountInfo();
			}
			// 单个属性修改，如果填写过信息，则展示用户信息
			if(modifyIndex >= 2){
				// From index 2 on, the table is shown read-only with the stored values as context.
				showInfoTableLayout();
				showInfoTable();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open keyboard when leaving the screen.
		hideSoftInputFromWindow(et1);
		hideSoftInputFromWindow(et2);
	}

	/**
	 * 展示用户已有的信息
	 */
	private void showInfoTable(){
		tvName.setVisibility(View.VISIBLE);
		tvSchool.setVisibility(View.VISIBLE);
		tvEdu.setVisibility(View.VISIBLE);
		tvBirth.setVisibility(View.VISIBLE);
		ivGender.setVisibility(View.VISIBLE);
		// 昵称，学校，年月日
		tvName.setText(String.valueOf(mAccount.getNick_name()));
		tvSchool.setText(String.valueOf(mAccount.getSchool()));
		tvEdu.setText(String.valueOf(mAccount.getDegree()));
		tvBirth.setText(String.valueOf(mAccount.getBirthday()));
		/**
		 * 判断性别, 暂只考虑男女
		 */
		if("男".equals(mAccount.getGender())){
			ivGender.setImageResource(R.drawable.v4_man_profile);
		}else{
			ivGender.setImageResource(R.drawable.v4_woman_profile);
		}
	}

	/**
	 * Prefills the text fields and seeds the curr* fields from the account, so values the user
	 * does not change are still sent by the full submit.
	 */
	private void setAccountInfo(){
		if(mAccount != null){
			if(!TextUtils.isEmpty(mAccount.getNick_name())){
				et1.setText(mAccount.getNick_name());
				currNickname = mAccount.getNick_name();
			}
			if(!TextUtils.isEmpty(mAccount.getSchool())){
				et2.setText(mAccount.getSchool());
				currSchool = mAccount.getSchool();
			}

			currGender = mAccount.getGender();
			currDegree = mAccount.getDegree();
			currBirthday = mAccount.getBirthday();
		}
	}

	@Override
	public void onClick(View v) {

		// One handler serves table rows, page buttons and the title bar, since every listener in
		// this activity is the activity itself.
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			// 返回键
			onBackPressed();
			break;

		// 查看信息/更新信息  - 学校
		case R.id.v4_layout_profile_info_school:
			// Table rows act as back-navigation only when modifyIndex < 2; in modes 2 to 4 the
			// table is display-only.
			if(modifyIndex < 2){
				tableLayout.setVisibility(View.GONE);
				mViewPager.setCurrentItem(1);
				setFocus(et2);
			}
			break;
		// 查看信息/更新信息  - 性别
		case R.id.v4_layout_profile_info_gender:
			if(modifyIndex < 2){
				mViewPager.setCurrentItem(2);
			}
			break;
			// 查看信息/更新信息  - 学历
		case R.id.v4_layout_profile_info_edu:
			if(modifyIndex < 2){
				mViewPager.setCurrentItem(3);
			}
			break;
		// 查看信息/更新信息  - 昵称
		case R.id.v4_layout_profile_info_nickname:
			if(modifyIndex < 2){
				tableLayout.setVisibility(View.GONE);
				mViewPager.setCurrentItem(0);
				setFocus(et1);
			}
			break;
		// 查看信息/更新信息  - 生日
		case R.id.v4_layout_profile_info_birthday:
			if(modifyIndex < 2){
				mViewPager.setCurrentItem(4);
			}
			break;
		// 昵称填写结束
		case R.id.v4_btn_profile_next_1:
			// Input is trimmed, so text of only spaces counts as empty and is rejected.
			String nickname = String.valueOf(et1.getText()).trim();
			if(TextUtils.isEmpty(nickname)){
				showToast("请输入您的昵称");
			}else{
				// 修改的目标属性特定，否则进入模块流程
				if(modifyIndex > -1){
					modifySingleAttribute(nickname);
				// 流程
				}else{
					mViewPager.setCurrentItem(1);
					tvName.setText(nickname);
					tvName.setVisibility(View.VISIBLE);
					currNickname = nickname;
					setFocus(et2);
				}

			}
			break;
		// 学校填写结束
		case R.id.v4_btn_profile_next_2:
			String school = String.valueOf(et2.getText()).trim();
			if(TextUtils.isEmpty(school)){
				showToast("请输入您的毕业院校");
			}else{
				// 修改的目标属性特定，否则进入模块流程
				if(modifyIndex > -1){
					modifySingleAttribute(school);
				// 流程
				}else{
					// The gender page has no text field, so the keyboard is closed before the
					// move; the table fades in for the first time here.
					hideSoftInputFromWindow(et2);
					mViewPager.setCurrentItem(2);
					tvSchool.setText(school);
					tvSchool.setVisibility(View.VISIBLE);
					currSchool = school;
					showInfoTableLayout();
				}

			}
			break;
		// 性别 - 男
		case R.id.v4_btn_profile_man:
			ivGender.setImageResource(R.drawable.v4_man_profile);
			ivGender.setVisibility(View.VISIBLE);
			// The content description holds the option id set in initViewPager, or "1" if no
			// choices were loaded.
			currGender = String.valueOf(v.getContentDescription());
			currGenderTxt = "男";
			if(modifyIndex > -1){
				modifySingleAttribute(currGender);
			}else{
				mViewPager.setCurrentItem(3);
			}
			break;
		// 性别 - 女
		case R.id.v4_btn_profile_woman:
			ivGender.setImageResource(R.drawable.v4_woman_profile);
			ivGender.setVisibility(View.VISIBLE);
			currGender = String.valueOf(v.getContentDescription());
			currGenderTxt = "女";
			if(modifyIndex > -1){
				modifySingleAttribute(currGender);
			}else{
				mViewPager.setCurrentItem(3);
			}
			break;
		// 学历
		case R.id.v4_btn_profile_edu_1:
		case R.id.v4_btn_profile_edu_2:
		case R.id.v4_btn_profile_edu_3:
		case R.id.v4_btn_profile_edu_4:
		case R.id.v4_btn_profile_edu_5:
			// All five degree views are TextViews, so their label becomes both the table text and
			// currDegreeTxt.
			TextView tv = (TextView) v;
			tvEdu.setText(tv.getText());
			tvEdu.setVisibility(View.VISIBLE);
			currDegree = String.valueOf(v.getContentDescription());
			currDegreeTxt = String.valueOf(tv.getText());
			if(modifyIndex > -1){
				modifySingleAttribute(currDegree);
			}else{
				mViewPager.setCurrentItem(4);
			}
			break;
		case R.id.v4_btn_profile_next_3:
			tvBirth.setVisibility(View.VISIBLE);
			// With the defaults this gives "1990-01-01"; the table shows substring(2) with dots,
			// so "90.01.01".
			currBirthday = currYear + "-" + currMonth + "-" + currDay;
			tvBirth.setText(currBirthday.substring(2, currBirthday.length()).replace("-", "."));
			if(modifyIndex > -1){
				modifySingleAttribute(currBirthday);
			}else{
				mViewPager.setCurrentItem(5);
			}
			break;
		case R.id.v4_btn_profile_photo:
			currClipType = TYPE_PICK_PHOTO;
			// In single mode the photo step goes straight to clipping; in the full flow it submits
			// first, and onRequestSuccess opens the clipper with the same currClipType.
			if(modifyIndex > -1){
				jumpToClipSquare();
			}else{
				requestData(REQUEST_TYPE_INFO_SUBMIT_USER_INFO);
			}
			break;
		case R.id.v4_btn_profile_album:
			currClipType = TYPE_PICK_ALBUM;
			if(modifyIndex > -1){
				jumpToClipSquare();
			}else{
				requestData(REQUEST_TYPE_INFO_SUBMIT_USER_INFO);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 单个属性修改
	 */
	private void modifySingleAttribute(String attr){
		// Sends only the field chosen by modifyIndex. Gender and degree need no curr* update here
		// because onClick already set them; an index above 4 adds no field.
		RequestParams params = new RequestParams("http://api.example/v4/submitUserInfo/");
		switch(modifyIndex){
		case 0:
			currNickname = attr;
			params.addBodyParameter("nick_name", attr);
			break;
		case 1:
			currSchool = attr;
			params.addBodyParameter("school", attr);
			break;
		case 2:
			params.addBodyParameter("gender", attr);
			break;
		case 3:
			params.addBodyParameter("degree", attr);
			break;
		case 4:
			currBirthday = attr;
			params.addBodyParameter("birthday", attr);
			break;
		}
		// The reply arrives in onRequestSuccess under REQUEST_TYPE_INFO_SUBMIT_SINGLE.
		super.requestData(params, REQUEST_TYPE_INFO_SUBMIT_SINGLE);
	}

	/**
	 * 头像选择与剪切
	 */
	private void jumpToClipSquare(){
		// The result returns to onActivityResult under INFO_TO_CLIPSQUARE.
		Intent intent = new Intent(V4ProfileEditActivity.this,AvatarClipActivity.class);
		intent.putExtra("type", currClipType);
		startActivityForResult(intent, INFO_TO_CLIPSQUARE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == INFO_TO_CLIPSQUARE){
			if(resultCode == RESULT_OK){
				// 在头像剪切结束后，跳转到我的首页
				if(modifyIndex == -1) {
					Intent intent = new Intent(V4ProfileEditActivity.this,V4ProfileMineActivity.class);
					startActivity(intent);
				// 在单独修改信息页，等待剪切的界面被销毁
				}else{
					finish();
				}
			}else{
				showToast("设置头像失败");
			}
		}
	}

	/**
	 * 展示信息Table
	 */
	private void showInfoTableLayout(){
		// Visibility is set before the animation starts so the fade from alpha 0 to 1 over 400 ms
		// is actually drawn.
		tableLayout.setVisibility(View.VISIBLE);
		ObjectAnimator anim = ObjectAnimator.ofFloat(tableLayout, "alpha", 0,1);
		anim.setDuration(400);
		anim.start();
	}

	@Override
	protected void requestData(int type) {
		// 基本信息配置项
		if(type == REQUEST_TYPE_INFO_CHOISE){
			RequestParams params = new RequestParams("http://api.example/v4/infoChoices/");
			super.requestData(params, type);
		}else if (type == REQUEST_TYPE_INFO_SUBMIT_USER_INFO) {
			RequestParams params = new RequestParams("http://api.example/v4/submitUserInfo/");
			if(!currNickname.equals(mAccount.getNick_name())) {
				params.addBodyParameter("nick_name", currNickname);
			}
			params.addBodyParameter("school", currSchool);
			params.addBodyParameter("gender", currGender);
			params.addBodyParameter("degree", currDegree);
			params.addBodyParameter("birthday", currBirthday);
			super.requestData(params, type);
		}
	}

	@Override
	protected void onRequestSuccess(int type,String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:" + result);
		// 配置信息列表
		if(type == REQUEST_TYPE_INFO_CHOISE){
			try{
				V4ResChoise reData = new Gson().fromJson(result, V4ResChoise.class);
				if(reData.isSuccess()){
					mChoiseData = reData.getData();

					if(!TextUtils.isEmpty(mAccount.getBirthday())){
						try{
							// A birthday that is malformed or has fewer than three parts is
							// ignored, keeping the 1990-01-01 defaults.
							String[] s = mAccount.getBirthday().split("-");
							currYear = s[0];
							currMonth = s[1];
							currDay = s[2];
						}catch(Exception e){}
					}

					// The pager is built only here in this path, so the gender and degree buttons
					// get server ids before they can be tapped.
					initViewPager();
					setAccountInfo();
				}else{
					showMsgDialog(reData.getMessage());
				}
			}catch(Exception e){
				showMsgDialog("数据加载失败");
			}

		// 数据提交成功
		}else if(type == REQUEST_TYPE_INFO_SUBMIT_USER_INFO){
			V4ResBase reData = new Gson().fromJson(result, V4ResBase.class);
			if(reData.isSuccess()){
				// The account stores display text for gender and degree, is marked complete and
				// saved, and only then does the avatar step open.
				mAccount.setNick_name(currNickname);
				mAccount.setSchool(currSchool);
				mAccount.setGender(currGenderTxt);
				mAccount.setDegree(currDegreeTxt);
				mAccount.setBirthday(currBirthday);
				mAccount.setBaseComplete(true);
				// 额外追加的参数
				mAccount.setDegreeTxt(currDegreeTxt);
				mAccount.setGenderTxt(currGenderTxt);
				V4AccountUtil.saveLoginInfo(this, mAccount);
				// 处理完基本信息后，跳转到头像上传
				jumpToClipSquare();
			}else{
				showToast(reData.getMessage());
			}
		}else if(type == REQUEST_TYPE_INFO_SUBMIT_SINGLE){
			V4ResBase reData = new Gson().fromJson(result, V4ResBase.class);
			if(reData.isSuccess()){
				// Only the edited field is copied into the account, matching what
				// modifySingleAttribute sent.
				switch(modifyIndex){
				case 0:
					mAccount.setNick_name(currNickname);
					break;
				case 1:
					mAccount.setSchool(currSchool);
					break;
				case 2:
					mAccount.setGender(currGenderTxt);
					break;
				case 3:
					mAccount.setDegree(currDegreeTxt);
					break;
				case 4:
					mAccount.setBirthday(currBirthday);
					break;
				}
				mAccount.setBaseComplete(true);
				V4AccountUtil.saveLoginInfo(this, mAccount);
				finish();
			}else{
				showToast(reData.getMessage());
			}
		}
	}

	@Override
	protected void onRequestFailed(int type,Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if(ex != null)
			ex.printStackTrace();

		// A failed choices load leaves no pager, so a dialog is shown; a failed submit only
		// toasts, and the user's entries stay in place for a retry.
		if(type == REQUEST_TYPE_INFO_CHOISE){
			showMsgDialog("数据加载失败");
		}else{
			showToast("数据提交失败");
		}
	}

	@Override
	protected void initTitlebar() {
		// The left title button goes through onClick to onBackPressed.
		titlebarView = findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d(TAG , "initTitlebar complete");
	}

	/**
	 * 在View的主线程中获取edittext的焦点和弹出键盘
	 */
	private void setFocus(final EditText et){
		// The 300 ms delay lets the pager's page change settle before focus is requested and the
		// keyboard opens; the cursor is placed after any prefilled text.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
		        et.setFocusable(true);
		        et.setFocusableInTouchMode(true);
		        et.requestFocus();
		        et.requestFocusFromTouch();
		        et.setSelection(et.getText().length());
				showSoftInputFromWindow(et);
			}
		}, 300);
	}

	@Override
	protected void initComponent() {
		// Every summary view starts hidden and is shown by the steps or by showInfoTable.
		tableLayout = (ViewGroup) findViewById(R.id.v4_layout_profile_table);
		tableLayout.setVisibility(View.GONE);
		tvName = (TextView) findViewById(R.id.v4_tv_nickname);
		tvSchool = (TextView) findViewById(R.id.v4_tv_school);
		tvEdu = (TextView) findViewById(R.id.v4_tv_edu);
		tvBirth = (TextView) findViewById(R.id.v4_tv_birthday);
		ivGender = (ImageView) findViewById(R.id.v4_img_gender);
		tvName.setVisibility(View.GONE);
		tvSchool.setVisibility(View.GONE);
		tvEdu.setVisibility(View.GONE);
		tvBirth.setVisibility(View.GONE);
		ivGender.setVisibility(View.GONE);

		// 查看信息，更新信息事件
		findViewById(R.id.v4_layout_profile_info_school).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_birthday).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_edu).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_gender).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_nickname).setOnClickListener(this);
	}

	/**
	 * Inflates the six pages in a fixed order, so list positions match both modifyIndex and the
	 * setCurrentItem targets used in onClick.
	 */
	private void initViewPager(){

		mViewPager = (NoScrollViewPager) findViewById(R.id.v4_vp_common);
		mViewPager.setNoScroll(true);

		mPages = new ArrayList<View>();

		// 第一页 - 昵称
		View p1 = LayoutInflater.from(this).inflate(R.layout.v4_profile_base_info_1, null);
		Button b1 = (Button) p1.findViewById(R.id.v4_btn_profile_next_1);
		b1.setOnClickListener(this);
		// In single mode the button reads "确定" (confirm), since it submits instead of advancing.
		if(modifyIndex > -1)
			b1.setText("确定");
		et1 = (EditText) p1.findViewById(R.id.v4_et_profile_1);
		// 第二页 - 毕业院校
		View p2 = LayoutInflater.from(this).inflate(R.layout.v4_profile_base_info_2, null);
		Button b2 = (Button) p2.findViewById(R.id.v4_btn_profile_next_2);
		b2.setOnClickListener(this);
		if(modifyIndex > -1)
			b2.setText("确定");
		et2 = (EditText) p2.findViewById(R.id.v4_et_profile_2);
		// 第三页 - 性别
		View p3 = LayoutInflater.from(this).inflate(R.layout.v4_profile_base_info_3, null);
		ImageView ivMan = (ImageView) p3.findViewById(R.id.v4_btn_profile_man);
		ImageView ivWoman = (ImageView) p3.findViewById(R.id.v4_btn_profile_woman);
		ivMan.setOnClickListener(this);
		ivWoman.setOnClickListener(this);
		if(mChoiseData != null){
			// Only options named exactly 男 or 女 set an id; any other name leaves that button's
			// content description as the layout set it.
			for(V4ResChoise.ChoiseOption option : mChoiseData.getGender()){
				if("男".equals(option.getName())){
					ivMan.setContentDescription(String.valueOf(option.getId()));
				}
				if("女".equals(option.getName())){
					ivWoman.setContentDescription(String.valueOf(option.getId()));
				}
			}
		}else{
			ivMan.setContentDescription("1");
			ivWoman.setContentDescription("2");
		}
		// 第四页 - 学历
		View p4 = LayoutInflater.from(this).inflate(R.layout.v4_profile_base_info_4, null);
		TextView edu1 = (TextView) p4.findViewById(R.id.v4_btn_profile_edu_1);
		TextView edu2 = (TextView) p4.findViewById(R.id.v4_btn_profile_edu_2);
		TextView edu3 = (TextView) p4.findViewById(R.id.v4_btn_profile_edu_3);
		TextView edu4 = (TextView) p4.findViewById(R.id.v4_btn_profile_edu_4);
		TextView edu5 = (TextView) p4.findViewById(R.id.v4_btn_profile_edu_5);
		edu1.setOnClickListener(this);
		edu2.setOnClickListener(this);
		edu3.setOnClickListener(this);
		edu4.setOnClickListener(this);
		edu5.setOnClickListener(this);
		List<TextView> eduTvs = new ArrayList<TextView>(5);
		eduTvs.add(edu1);
		eduTvs.add(edu2);
		eduTvs.add(edu3);
		eduTvs.add(edu4);
		eduTvs.add(edu5);
		if(mChoiseData != null){
			int c = 0;
			// Options fill the degree views in order, the first option going to edu1. Known long
			// names get a line break to fit two lines, for example 大学本科 becomes 大学\n本科.
			for(V4ResChoise.ChoiseOption option : mChoiseData.getDegree()){
				TextView ctv = eduTvs.get(c);
				String name = String.valueOf(option.getName());
				if("高中及以下".equals(name))
					name = "高中\n及以下";
				if("大学本科".equals(name))
					name = "大学\n本科";
				if("大学以下".equals(name))
					name = "大学\n以下";
				if("博士以上".equals(name))
					name = "博士\n以上";

				ctv.setText(name);
				ctv.setContentDescription(String.valueOf(option.getId()));
				c++;
			}
		}
		// 第五页 - 生日
		View p5 = LayoutInflater.from(this).inflate(R.layout.v4_profile_base_info_5, null);
		Button b5 = (Button) p5.findViewById(R.id.v4_btn_profile_next_3);
		b5.setOnClickListener(this);
		if(modifyIndex > -1)
			b5.setText("确定");
		// A null or short birthday throws here and is caught, keeping the curr* values already
		// set, so the wheels start on defaults.
		try{
			String myBirthday = mAccount.getBirthday();
			String[] bs = myBirthday.split("-");
			currYear = bs[0];
			currMonth = bs[1];
			currDay = bs[2];
		}catch(Exception e){
			e.printStackTrace();
		}
		// The wheels are built after the curr* date is settled, so their starting positions
		// reflect the stored birthday.
		initWheelView(p5);

		// 第六页 - 头像选择
		View p6 = LayoutInflater.from(this).inflate(R.layout.v4_profile_base_info_6, null);
		p6.findViewById(R.id.v4_btn_profile_photo).setOnClickListener(this);
		p6.findViewById(R.id.v4_btn_profile_album).setOnClickListener(this);

		mPages.add(p1);
		mPages.add(p2);
		mPages.add(p3);
		mPages.add(p4);
		mPages.add(p5);
		mPages.add(p6);

		mViewPager.setAdapter(new IndexViewPagerAdapter(mPages));
		// 进行项目修改时记载页卡
		if(modifyIndex <= 0){
			mViewPager.setCurrentItem(0);
			setFocus(et1);
		}else{
			if(modifyIndex == 1)
				setFocus(et2);
			mViewPager.setCurrentItem(modifyIndex);
		}
	}


	/**
	 * 年月日数据截取
	 */
	private void initDate(){
		// Years run from startYear through startYear + 45, which is 46 entries; months are "01" to
		// "12".
		int startYear = 1970;
		int yearCount = 45;
		mYears = new String[yearCount + 1];
		for (int i = 0; i < mYears.length; i++) {
			mYears[i] = String.valueOf(startYear + i);
		}
		mMonths = new String[12];
		for (int i = 0; i < mMonths.length; i++) {
			if (i + 1 < 10) {
				mMonths[i] = "0" + (i + 1);
			} else {
				mMonths[i] = String.valueOf(i + 1);
			}
		}
		// Passes update=false because initWheelView calls this before wheelDay is looked up.
		refreshDays(31,false);
	}

	/**
	 * Rebuilds the day labels; for example, 28 gives "01" to "28". On update it swaps the day
	 * adapter, and if the selected day is past the new end, such as 31 in a 30-day month, the
	 * wheel moves to the last entry.
	 */
	private void refreshDays(int dayCount,boolean update){
		mDays = new String[dayCount];
		for (int i = 0; i < mDays.length; i++) {
			if (i + 1 < 10) {
				mDays[i] = "0" + (i + 1);
			} else {
				mDays[i] = String.valueOf(i + 1);
			}
		}
		if(update){
			wheelDay.setViewAdapter(new ArrayWheelAdapter<String>(this, mDays));

			int day = Integer.parseInt(currDay);
			// Labels are 1-based, so the last label equals dayCount.
			int maxDay = Integer.parseInt(mDays[dayCount - 1]);
			if(day > maxDay){
				wheelDay.setCurrentItem(mDays.length - 1,true);
			}
		}
	}

	private void initWheelView(View view) {
		initDate();
		wheelYear = (WheelView) view.findViewById(R.id.wheel_profile_year);
		wheelMonth = (WheelView) view.findViewById(R.id.wheel_profile_month);
		wheelDay = (WheelView) view.findViewById(R.id.wheel_profile_day);

		wheelYear.setVisibleItems(1);
		wheelMonth.setVisibleItems(1);
		wheelDay.setVisibleItems(1);

		wheelYear.setDrawShadows(false);
		wheelMonth.setDrawShadows(false);
		wheelDay.setDrawShadows(false);

		wheelYear.setViewAdapter(new ArrayWheelAdapter<String>(this, mYears));
		wheelMonth.setViewAdapter(new ArrayWheelAdapter<String>(this, mMonths));
		wheelDay.setViewAdapter(new ArrayWheelAdapter<String>(this, mDays));

		// The strings have equal padded length, so contains works as an equality test; for
		// example, "1990" matches index 20. With no match, the wheel stays at its default item.
		for(int i=0;i<mYears.length;i++){
			if(currYear.contains(mYears[i])){
				wheelYear.setCurrentItem(i);
				break;
			}
		}

		for(int i=0;i<mMonths.length;i++){
			if(currMonth.contains(mMonths[i])){
				wheelMonth.setCurrentItem(i);
				break;
			}
		}
		for(int i=0;i<mDays.length;i++){
			if(currDay.contains(mDays[i])){
				wheelDay.setCurrentItem(i);
				break;
			}
		}

		// 添加change事件
		wheelYear.addScrollingListener(yearScrollListener);
		wheelMonth.addScrollingListener(monthScrollListener);
		wheelDay.addScrollingListener(dayScrollListener);
		// Resizes the day wheel for the starting month and year, for example 29 days when the date
		// is February of a leap year.
		updateDay();
	}

	private OnWheelScrollListener yearScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Year and month changes store the new label and recompute the day count; the day
			// listener only records its choice.
			currYear = mYears[wheel.getCurrentItem()];
			LogUtil.d("Debug", "年份停止滚动，当前年："+ currYear);
			updateDay();
		}
	};

	private OnWheelScrollListener monthScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			currMonth = mMonths[wheel.getCurrentItem()];
			LogUtil.d("Debug", "月份停止滚动，当前月："+ currMonth);
			updateDay();
		}
	};

	private OnWheelScrollListener dayScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			currDay = mDays[wheel.getCurrentItem()];
			LogUtil.d("Debug", "日停止滚动，当前日："+ currDay);
		}
	};

	/**
	 * 更改day数据
	 */
	private void updateDay(){
		// Uses the Gregorian leap rule: 1992 and 2000 give 29 days in February, 1990 gives 28.
		// Months 1, 3, 5, 7, 8, 10 and 12 get 31 days, and the rest get 30.
		int year = Integer.parseInt(currYear);
		int month = Integer.parseInt(currMonth);
		if(month == 2){
			if(year % 4 == 0 && year % 100 != 0 || year % 400 == 0){
				refreshDays(29,true);
			}else{
				refreshDays(28,true);
			}
		// 大月
		}else if(month==1 || month==3 || month==5 || month==7 || month==8 || month==10 || month==12){
			refreshDays(31,true);
		// 小月
		}else{
			refreshDays(30,true);
		}
	}

}
