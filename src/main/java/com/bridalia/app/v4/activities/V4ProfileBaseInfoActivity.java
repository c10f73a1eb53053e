/*
 * Shows the logged-in account's nickname, school, degree, birthday, gender icon and avatar, and
 * opens an edit screen for any field that is tapped. onCreate builds the views through the base
 * init. Every onResume then re-reads the account and fills those views, so changes made on the
 * edit screen show up on return. The "now" button only shows a toast while disableAdvance is true,
 * and the "later" button just closes the screen.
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

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 基本信息.
 * 显示用户基本信息: 头像,昵称,学校,学历,性别,生日. 点击各项会跳转到 {@link V4ProfileEditActivity} 来编辑.
 * 用户可以选择点击"完善"或者"稍后": 点击"完善"进入详细信息界面, 点击"稍后"直接finish掉此界面.
 */
public class V4ProfileBaseInfoActivity extends BaseActivityV4 {
	private final static String CURR_TITLE = "基本信息";
	private V4Account mAccount;
	private ImageView ivGender;
	private CircleImageView mAvatar;
	private TextView tvName, tvSchool, tvDegree, tvBirth;
	
	/**
	 * 为 true 时, 点击"完善"不会跳转到详细信息填写, 只提示已废除.
	 */
	private boolean disableAdvance = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_profile_info_base);
		super.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The account is re-read on every resume, not cached from onCreate, so values edited in
		// V4ProfileEditActivity appear when the user comes back.
		mAccount = V4AccountUtil.getLoginedAccount(this);
		// With no logged-in account, nothing is refreshed and the views keep whatever they showed
		// before.
		if (mAccount != null) {
			setAccountInfo();
		}
	}

	/**
	 * 设置信息
	 */
	private void setAccountInfo() {
		tvName.setText(mAccount.getNick_name());
		tvSchool.setText(mAccount.getSchool());
		tvBirth.setText(mAccount.getBirthday());
		// The degree falls back in order: getDegree, then getDegreeTxt, then the literal "无学历".
		// For example, an empty degree with a degreeTxt of "本科" shows "本科".
		if (!TextUtils.isEmpty(mAccount.getDegree())) {
			tvDegree.setText(mAccount.getDegree());
		} else if (!TextUtils.isEmpty(mAccount.getDegreeTxt())) {
			tvDegree.setText(mAccount.getDegreeTxt());
		} else {
			tvDegree.setText("无学历");
		}
		// Gender uses the same fallback, from getGender to getGenderTxt.
		String gender = mAccount.getGender();
		if (TextUtils.isEmpty(gender)) {
			gender = mAccount.getGenderTxt();
		}
		// Only the exact strings "男" and "女" change the icon; any other value leaves the image as
		// it was.
		if ("男".equals(gender)) {
			ivGender.setImageResource(R.drawable.v4_boy);
		} else if ("女".equals(gender)) {
			ivGender.setImageResource(R.drawable.v4_girl);
		}
		loadAvatar(mAccount.getAvatar(), mAvatar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			this.onBackPressed();
			break;
		// Each case passes the index that jumpToProfileEdit documents for its field, not the
		// case's position in the switch, so the gender row, listed last, sends 2.
		case R.id.v4_tv_nickname:
			jumpToProfileEdit(0);
			break;
		case R.id.v4_tv_school:
			jumpToProfileEdit(1);
			break;
		case R.id.v4_tv_edu:
			jumpToProfileEdit(3);
			break;
		case R.id.v4_tv_birthday:
			jumpToProfileEdit(4);
			break;
		case R.id.v4_layout_avatar_clicker:
			jumpToProfileEdit(5);
			break;
		case R.id.v4_layout_gender:
			jumpToProfileEdit(2);
			break;
		case R.id.v4_btn_now:
			// 现在就去完善
			if (disableAdvance) {
				showToast("已废除,但是产品经理没有给解决方案");
			} else {
				Intent intent = new Intent(this, V4ProfileDetailInfoActivity.class);
				startActFinishCurr(intent);
			}
			break;
		case R.id.v4_btn_later:
			// 稍后完善
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到编辑界面.
	 * 
	 * @param index
	 *            对应要编辑的项目 0-昵称, 1-学校, 2-性别, 3-学历, 4-生日, 5-头像
	 */
	private void jumpToProfileEdit(int index) {
		Intent intent = new Intent(this, V4ProfileEditActivity.class);
		// The edit screen reads the field to edit from the "MODIFY_INDEX" extra, so this key and
		// the index meanings must match what it expects.
		intent.putExtra("MODIFY_INDEX", index);
		// This screen is not finished, so returning from the edit screen triggers onResume and
		// redraws the updated values.
		startActivity(intent);
	}

	@Override
	protected void requestData(int action) {

	}

	@Override
	protected void onRequestSuccess(int action, String result) {
		// requestData sends nothing in this activity, so these callbacks only log.
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:" + result);
	}

	@Override
	protected void onRequestFailed(int action, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if (ex != null) {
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
		LogUtil.d(TAG, "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		// These lookups fill the fields that setAccountInfo writes to, so they must be done before
		// the first onResume.
		mAvatar = (CircleImageView) findViewById(R.id.v4_img_avatar);
		ivGender = (ImageView) findViewById(R.id.v4_img_gender);
		tvName = (TextView) findViewById(R.id.v4_tv_nickname);
		tvSchool = (TextView) findViewById(R.id.v4_tv_school);
		tvDegree = (TextView) findViewById(R.id.v4_tv_edu);
		tvBirth = (TextView) findViewById(R.id.v4_tv_birthday);

		tvName.setOnClickListener(this);
		tvSchool.setOnClickListener(this);
		tvDegree.setOnClickListener(this);
		tvBirth.setOnClickListener(this);

		findViewById(R.id.v4_btn_now).setOnClickListener(this);
		findViewById(R.id.v4_btn_later).setOnClickListener(this);

		// Taps on the avatar and gender are caught by their enclosing layouts rather than by the
		// image views themselves.
		findViewById(R.id.v4_layout_avatar_clicker).setOnClickListener(this);
		findViewById(R.id.v4_layout_gender).setOnClickListener(this);
	}
}
