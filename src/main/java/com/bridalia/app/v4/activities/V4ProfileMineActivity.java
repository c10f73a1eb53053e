/*
 * Shows the logged-in account's profile and sends the user to V4ProfileEditActivity to change one
 * item at a time. The account is read again in every onResume, so values saved by the edit screen
 * appear on return, and the read in onCreate is overwritten before it is used. Each tappable row
 * passes a MODIFY_INDEX: 0 name, 1 school, 2 gender, 3 education, 4 birthday, 5 avatar. No network
 * request is made here; the request callbacks only log.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.utils.V4AccountUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class V4ProfileMineActivity extends BaseActivityV4 {

	private static final String		CURR_TITLE	= "详细资料";

	private V4Account				mAccount;

	private CircleImageView			mAvatar;
	private ImageView				ivGender;
	private TextView				tvName, tvDegree, tvBirth, tvSchool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_profile_mine);
		super.init();
		mAccount = V4AccountUtil.getLoginedAccount(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAccount = V4AccountUtil.getLoginedAccount(this);
		// With no logged-in account the labels keep whatever they already show.
		if (mAccount != null) {
			setAccountInfo();
		}
	}

	private void setAccountInfo() {
		// The name row shows the nickname, not the real name entered on the detail screen.
		tvName.setText(mAccount.getNick_name());
		tvDegree.setText(mAccount.getDegree());
		tvBirth.setText(mAccount.getBirthday());
		tvSchool.setText(mAccount.getSchool());
		// The gender icon is set only for the exact strings 男 or 女; any other value leaves the
		// image as it is.
		if ("男".equals(mAccount.getGender())) ivGender.setImageResource(R.drawable.v4_boy);
		else if ("女".equals(mAccount.getGender())) ivGender.setImageResource(R.drawable.v4_girl);
		loadAvatar(mAccount.getAvatar(), mAvatar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebtn_left_act:
			case R.id.titletxt_right_act:
				onBackPressed();
				break;
			case R.id.v4_layout_avatar:
				jumpToProfileEdit(5);
				break;
			case R.id.v4_layout_profile_info_school:
				jumpToProfileEdit(1);
				break;
			case R.id.v4_layout_profile_info_edu:
				jumpToProfileEdit(3);
				break;
			case R.id.v4_layout_profile_info_birthday:
				jumpToProfileEdit(4);
				break;
			case R.id.v4_layout_gender:
				jumpToProfileEdit(2);
				break;
			case R.id.v4_layout_profile_info_name:
				jumpToProfileEdit(0);
				break;
		}
	}

	private void jumpToProfileEdit(int index) {
		Intent intent = new Intent(this, V4ProfileEditActivity.class);
		// The edit screen reads MODIFY_INDEX to choose which item to change; the values come from
		// the row mapping in onClick.
		intent.putExtra("MODIFY_INDEX", index);
		startActivity(intent);
	}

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
		if (ex != null) ex.printStackTrace();
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		// The back arrow is hidden, so the right-hand title text is the visible way out; both ids
		// reach onBackPressed in onClick.
		titleBtnLeft.setVisibility(View.INVISIBLE);
		titleTxtRight.setOnClickListener(this);
		titleTxtRight.setVisibility(View.VISIBLE);
		LogUtil.d(TAG, "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		findViewById(R.id.v4_layout_avatar).setOnClickListener(this);
		mAvatar = (CircleImageView) findViewById(R.id.v4_img_avatar);
		ivGender = (ImageView) findViewById(R.id.v4_img_gender);
		tvName = (TextView) findViewById(R.id.v4_tv_name);
		tvDegree = (TextView) findViewById(R.id.v4_tv_edu);
		tvSchool = (TextView) findViewById(R.id.v4_tv_school);
		tvBirth = (TextView) findViewById(R.id.v4_tv_birthday);
		findViewById(R.id.v4_layout_profile_info_name).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_birthday).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_edu).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_school).setOnClickListener(this);
		findViewById(R.id.v4_layout_gender).setOnClickListener(this);
	}

}
