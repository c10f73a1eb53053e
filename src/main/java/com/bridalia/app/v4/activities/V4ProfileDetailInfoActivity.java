/*
 * Walks a logged-in user through a seven-page profile questionnaire and posts the answers to the
 * server. onCreate loads the saved account and, if there is one, requests the option lists. When
 * they arrive, the pager pages are built and the three text fields are pre-filled from the
 * account. Each step in onClick stores one answer in a curr* field, shows it in the summary table
 * and moves the pager on. Picking a study base submits every curr* field; on success the same
 * values are written into the account, saved locally, and the screen is replaced by
 * V4ProfileMineActivity.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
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

import org.xutils.http.RequestParams;

public class V4ProfileDetailInfoActivity extends BaseActivityV4 {

	/**
	 * Codes passed with each request and matched again in onRequestSuccess and onRequestFailed to
	 * tell the choice fetch from the final submit.
	 */
	private final static int		REQUEST_TYPE_INFO_CHOISE	= 0;
	private final static int		REQUEST_TYPE_INFO_SUBMIT_USER_INFO	= 1;
	
	private static final String		CURR_TITLE					= "详细信息";

	private List<View>				mPages;
	private NoScrollViewPager		mViewPager;
	private ViewGroup				tableLayout;
	/**
	 * Text fields on pages 0 to 2; they stay null until initViewPager runs after the choice
	 * request succeeds.
	 */
	private EditText				et1, et2, et3;
	/**
	 * Summary-table labels, hidden until their step is answered; they show the chosen label while
	 * the curr* fields keep what is submitted.
	 */
	private TextView				tvName, tvQq, tvCity, tvJob, tvYear, tvTarget;
	/**
	 * Option lists from the choice request; null until it succeeds, and initViewPager skips
	 * filling buttons while it is null.
	 */
	private V4ResChoise.ChoiseData	mChoiseData;

	/**
	 * Answers collected step by step; job, year, target and base hold the option id read from the
	 * tapped button's content description, not its visible label.
	 */
	private String					currRealName, currQQ, currCity, currJob, currYear, currTarget, currBase;
	
	private V4Account				mAccount;
	
	public final static int			TYPE_PICK_PHOTO				= 0;
	public final static int			TYPE_PICK_ALBUM				= 1;
	/**
	 * Request code that onActivityResult checks before opening V4ProfileBaseInfoActivity.
	 */
	public final static int			INFO_TO_CLIPSQUARE			= 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_profile_info_detail);
		super.init();
		mAccount = V4AccountUtil.getLoginedAccount(this);
		// Without an account nothing is requested, so the pager is never built.
		if (mAccount == null) showMsgDialog("请先登录!");
		else {
			requestData(REQUEST_TYPE_INFO_CHOISE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebtn_left_act:
				onBackPressed();
				break;
			case R.id.v4_layout_profile_info_name:
				// Tapping a text row hides the summary table again; it fades back in only when the
				// city step is completed through showInfoTableLayout.
				tableLayout.setVisibility(View.GONE);
				mViewPager.setCurrentItem(0);
				setFocus(et1);
				break;
			case R.id.v4_layout_profile_info_city:
				tableLayout.setVisibility(View.GONE);
				mViewPager.setCurrentItem(2);
				setFocus(et3);
				break;
			// Choice rows only move the pager and leave the summary table visible.
			case R.id.v4_layout_profile_info_job:
				mViewPager.setCurrentItem(3);
				break;
			case R.id.v4_layout_profile_info_target:
				mViewPager.setCurrentItem(5);
				break;
			case R.id.v4_layout_profile_info_qq:
				tableLayout.setVisibility(View.GONE);
				mViewPager.setCurrentItem(1);
				setFocus(et2);
				break;
			case R.id.v4_layout_profile_info_year:
				mViewPager.setCurrentItem(4);
				break;
			case R.id.v4_btn_profile_next_1: {
				// Trimmed, so input made only of spaces counts as empty and keeps the user on this
				// page with a toast.
				String name = String.valueOf(et1.getText()).trim();
				if (TextUtils.isEmpty(name)) showToast("请输入您的真实姓名");
				else {
					mViewPager.setCurrentItem(1);
					tvName.setText(name);
					tvName.setVisibility(View.VISIBLE);
					// The value is stored only after it passes the check; edits typed into et1
					// without pressing next are not kept.
					currRealName = name;
					setFocus(et2);
				}
			}
				break;
			case R.id.v4_btn_profile_next_2: {
				String qq = String.valueOf(et2.getText()).trim();
				if (TextUtils.isEmpty(qq)) showToast("请输入您的联系QQ");
				else {
					mViewPager.setCurrentItem(2);
					tvQq.setText(qq);
					tvQq.setVisibility(View.VISIBLE);
					currQQ = qq;
					setFocus(et3);
				}
			}
				break;
			case R.id.v4_btn_profile_next_3: {
				String city = String.valueOf(et3.getText()).trim();
				if (TextUtils.isEmpty(city)) showToast("请输入您期望的就业城市");
				else {
					// The next page holds buttons rather than a text field, so the keyboard is
					// closed instead of being moved with setFocus.
					hideSoftInputFromWindow(et3);
					mViewPager.setCurrentItem(3);
					tvCity.setText(city);
					tvCity.setVisibility(View.VISIBLE);
					currCity = city;
					showInfoTableLayout();
				}
			}
				break;
			case R.id.v4_btn_profile_job_1:
			case R.id.v4_btn_profile_job_2:
			// The label goes to the table and the server id to currJob; for example, an option
			// with id 2 was stored on the button as "2" by initViewPager, and that string is what
			// gets submitted.
			case R.id.v4_btn_profile_job_3: {
				mViewPager.setCurrentItem(4);
				tvJob.setText(((TextView) v).getText());
				tvJob.setVisibility(View.VISIBLE);
				currJob = String.valueOf(v.getContentDescription());
			}
				break;
			case R.id.v4_btn_profile_year_1:
			case R.id.v4_btn_profile_year_2:
			case R.id.v4_btn_profile_year_3:
			case R.id.v4_btn_profile_year_4:
			case R.id.v4_btn_profile_year_5:
			// Same pattern as the job buttons: visible label to tvYear, option id to currYear,
			// then on to the target page.
			case R.id.v4_btn_profile_year_6: {
				mViewPager.setCurrentItem(5);
				tvYear.setText(((TextView) v).getText());
				tvYear.setVisibility(View.VISIBLE);
				currYear = String.valueOf(v.getContentDescription());
			}
				break;
			case R.id.v4_btn_profile_target_1:
			case R.id.v4_btn_profile_target_2:
			case R.id.v4_btn_profile_target_3:
			case R.id.v4_btn_profile_target_4:
			case R.id.v4_btn_profile_target_5:
			// Same pattern again; the last choice page (index 6) follows.
			case R.id.v4_btn_profile_target_6: {
				mViewPager.setCurrentItem(6);
				tvTarget.setText(((TextView) v).getText());
				tvTarget.setVisibility(View.VISIBLE);
				currTarget = String.valueOf(v.getContentDescription());
			}
				break;
			// Any base choice ends the flow: the answers are submitted, and once the server takes
			// them the account is saved and this screen is replaced by the profile view.
			case R.id.v4_btn_profile_base_1:
			case R.id.v4_btn_profile_base_2:
			case R.id.v4_btn_profile_base_3: {
				// The submit reads every curr* field as it stands; because the summary rows allow
				// jumping between pages, a step the user never answered is still null here.
				currBase = String.valueOf(v.getContentDescription());
				requestData(REQUEST_TYPE_INFO_SUBMIT_USER_INFO);
			}
				break;
		}
	}

	@SuppressWarnings("unused")
	private void jumpToClipSquare(int type) {
		Intent intent = new Intent(this, V4ProfileBaseInfoActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked; resultCode and data are not read, so a cancelled
		// result also shows the toast and opens V4ProfileBaseInfoActivity.
		if (requestCode == INFO_TO_CLIPSQUARE) {
			showToast("设置头像回来了");
			Intent intent = new Intent(this, V4ProfileBaseInfoActivity.class);
			startActivity(intent);
		}
	}

	private void showInfoTableLayout() {
		tableLayout.setVisibility(View.VISIBLE);
		// Fades alpha from 0 to 1 over 400 ms right after making the table visible.
		ObjectAnimator anim = ObjectAnimator.ofFloat(tableLayout, "alpha", 0f, 1f);
		anim.setDuration(400);
		anim.start();
	}

	@Override
	protected void requestData(int type) {
		if (type == REQUEST_TYPE_INFO_CHOISE) {
			RequestParams params = new RequestParams("http://api.course-site.example/v4/infoChoices/");
			super.requestData(params, type);
		} else if (type == REQUEST_TYPE_INFO_SUBMIT_USER_INFO) {
			// Body keys are the server's field names, each filled from the matching curr* field.
			RequestParams params = new RequestParams("http://api.course-site.example/v4/submitUserInfo/");
			params.addBodyParameter("real_name", currRealName);
			params.addBodyParameter("qq", currQQ);
			params.addBodyParameter("work_city", currCity);
			params.addBodyParameter("in_service", currJob);
			params.addBodyParameter("service_year", currYear);
			params.addBodyParameter("study_goal", currTarget);
			params.addBodyParameter("study_base", currBase);
			super.requestData(params, type);
		}
	}

	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:" + result);
		if (type == REQUEST_TYPE_INFO_CHOISE) {
			// Any exception while parsing or building the pages, including a list with more
			// options than there are buttons, ends in the load-failed dialog.
			try {
				V4ResChoise reData = new Gson().fromJson(result, V4ResChoise.class);
				if (reData.isSuccess()) {
					mChoiseData = reData.getData();
					// initViewPager must run before setAccountInfo, because it creates et1 to et3,
					// which setAccountInfo writes into.
					initViewPager();
					setAccountInfo();
				} else showMsgDialog(reData.getMessage());
			} catch (Exception e) {
				showMsgDialog("数据加载失败");
			}
		} else if (type == REQUEST_TYPE_INFO_SUBMIT_USER_INFO) {
			// The account changes only after the server reports success, so a rejected submit
			// leaves the saved account as it was.
			V4ResBase base = new Gson().fromJson(result, V4ResBase.class);
			if (base.isSuccess()) {
				mAccount.setReal_name(currRealName);
				mAccount.setQq(currQQ);
				mAccount.setWork_city(currCity);
				mAccount.setIn_service(currJob);
				mAccount.setService_year(currYear);
				mAccount.setStudy_goal(currTarget);
				mAccount.setStudy_base(currBase);
				V4AccountUtil.saveLoginInfo(this, mAccount);
				Intent intent = new Intent(this, V4ProfileMineActivity.class);
				// Opens the profile view and finishes this screen, so back does not return to the
				// questionnaire.
				startActFinishCurr(intent);
			} else showMsgDialog(base.getMessage());
		}
	}

	/**
	 * Pre-fills only the three text fields and their curr* values; empty saved values leave the
	 * field blank. The summary labels stay hidden until next is pressed.
	 */
	private void setAccountInfo() {
		if (mAccount != null) {
			if (!TextUtils.isEmpty(mAccount.getReal_name())) {
				et1.setText(mAccount.getReal_name());
				currRealName = mAccount.getReal_name();
			}
			if (!TextUtils.isEmpty(mAccount.getQq())) {
				et2.setText(mAccount.getQq());
				currQQ = mAccount.getQq();
			}
			if (!TextUtils.isEmpty(mAccount.getWork_city())) {
				et3.setText(mAccount.getWork_city());
				currCity = mAccount.getWork_city();
			}
		}
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if (ex != null) ex.printStackTrace();
		// Only the choice request shows a dialog; a failed submit is just logged and the user
		// stays on the base page, where another tap submits again.
		if (type == REQUEST_TYPE_INFO_CHOISE) showMsgDialog("数据加载失败");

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

	/**
	 * Used only as the target of setFocus's delayed runnables; its switch handles no message
	 * codes.
	 */
	private Handler	mHandler	= new Handler() {
									@Override
									public void handleMessage(android.os.Message msg) {
										switch (msg.what) {
										}
									}
								};

	private void setFocus(final EditText et) {
		// Runs after 300 ms, then makes the field focusable, focuses it and opens the soft
		// keyboard through the base class helper.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				et.setFocusable(true);
				et.setFocusableInTouchMode(true);
				et.requestFocus();
				et.requestFocusFromTouch();
				showSoftInputFromWindow(et);
			}
		}, 300);

	}

	@Override
	protected void initComponent() {
		tableLayout = (ViewGroup) findViewById(R.id.v4_layout_profile_table);
		// The table and all six labels start hidden; each label appears when its step is answered.
		tableLayout.setVisibility(View.GONE);
		tvName = (TextView) findViewById(R.id.v4_tv_name);
		tvQq = (TextView) findViewById(R.id.v4_tv_qq);
		tvCity = (TextView) findViewById(R.id.v4_tv_city);
		tvJob = (TextView) findViewById(R.id.v4_tv_job);
		tvYear = (TextView) findViewById(R.id.v4_tv_year);
		tvTarget = (TextView) findViewById(R.id.v4_tv_target);
		tvName.setVisibility(View.GONE);
		tvQq.setVisibility(View.GONE);
		tvCity.setVisibility(View.GONE);
		tvJob.setVisibility(View.GONE);
		tvYear.setVisibility(View.GONE);
		tvTarget.setVisibility(View.GONE);
		// Only the six summary rows are wired here; the pager buttons get their listeners in
		// initViewPager once the pages exist.
		findViewById(R.id.v4_layout_profile_info_job).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_target).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_city).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_name).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_qq).setOnClickListener(this);
		findViewById(R.id.v4_layout_profile_info_year).setOnClickListener(this);
	}

	private void initViewPager() {
		mViewPager = (NoScrollViewPager) findViewById(R.id.v4_vp_common);
		mViewPager.setNoScroll(true);
		mPages = new ArrayList<View>();
		View p1 = LayoutInflater.from(this).inflate(R.layout.v4_profile_detail_info_1, null);
		p1.findViewById(R.id.v4_btn_profile_next_1).setOnClickListener(this);
		et1 = (EditText) p1.findViewById(R.id.v4_et_profile_1);
		View p2 = LayoutInflater.from(this).inflate(R.layout.v4_profile_detail_info_2, null);
		p2.findViewById(R.id.v4_btn_profile_next_2).setOnClickListener(this);
		et2 = (EditText) p2.findViewById(R.id.v4_et_profile_2);
		View p3 = LayoutInflater.from(this).inflate(R.layout.v4_profile_detail_info_3, null);
		p3.findViewById(R.id.v4_btn_profile_next_3).setOnClickListener(this);
		et3 = (EditText) p3.findViewById(R.id.v4_et_profile_3);
		View p4 = LayoutInflater.from(this).inflate(R.layout.v4_profile_detail_info_4, null);
		// Page 4 collects only the job_2 and job_3 buttons, so at most two is_work options fit; a
		// third makes get(c) throw. job_1 gets no text or listener from this code.
		TextView tvJob2 = (TextView) p4.findViewById(R.id.v4_btn_profile_job_2);
		TextView tvJob3 = (TextView) p4.findViewById(R.id.v4_btn_profile_job_3);
		List<TextView> jobTvs = new ArrayList<TextView>(5);
		jobTvs.add(tvJob2);
		jobTvs.add(tvJob3);
		// Option i fills button i in list order, setting its label, its listener and its id;
		// buttons past the end of the list keep their layout text and get no listener here.
		if (mChoiseData != null) {
			List<V4ResChoise.ChoiseOption> options = mChoiseData.getIs_work();
			int c = 0;
			for (V4ResChoise.ChoiseOption option : options) {
				TextView ctv = jobTvs.get(c);
				String name = String.valueOf(option.getName());
				ctv.setText(name);
				ctv.setOnClickListener(this);
				ctv.setContentDescription(String.valueOf(option.getId()));
				c++;
			}
		}
		View p5 = LayoutInflater.from(this).inflate(R.layout.v4_profile_detail_info_5, null);
		// Up to six service-year options; a seventh would make get(c) throw.
		List<TextView> tvYears = new ArrayList<TextView>(6);
		tvYears.add((TextView) p5.findViewById(R.id.v4_btn_profile_year_1));
		tvYears.add((TextView) p5.findViewById(R.id.v4_btn_profile_year_2));
		tvYears.add((TextView) p5.findViewById(R.id.v4_btn_profile_year_3));
		tvYears.add((TextView) p5.findViewById(R.id.v4_btn_profile_year_4));
		tvYears.add((TextView) p5.findViewById(R.id.v4_btn_profile_year_5));
		tvYears.add((TextView) p5.findViewById(R.id.v4_btn_profile_year_6));
		if (mChoiseData != null) {
			List<V4ResChoise.ChoiseOption> options = mChoiseData.getService_year();
			int c = 0;
			for (V4ResChoise.ChoiseOption option : options) {
				TextView ctv = tvYears.get(c);
				String name = String.valueOf(option.getName());
				ctv.setText(name);
				ctv.setOnClickListener(this);
				ctv.setContentDescription(String.valueOf(option.getId()));
				c++;
			}
		}
		View p6 = LayoutInflater.from(this).inflate(R.layout.v4_profile_detail_info_6, null);
		// Up to six study-goal options fill these buttons in order.
		List<TextView> tvTargets = new ArrayList<TextView>(6);
		tvTargets.add((TextView) p6.findViewById(R.id.v4_btn_profile_target_1));
		tvTargets.add((TextView) p6.findViewById(R.id.v4_btn_profile_target_2));
		tvTargets.add((TextView) p6.findViewById(R.id.v4_btn_profile_target_3));
		tvTargets.add((TextView) p6.findViewById(R.id.v4_btn_profile_target_4));
		tvTargets.add((TextView) p6.findViewById(R.id.v4_btn_profile_target_5));
		tvTargets.add((TextView) p6.findViewById(R.id.v4_btn_profile_target_6));
		if (mChoiseData != null) {
			List<V4ResChoise.ChoiseOption> options = mChoiseData.getStudygoals();
			int c = 0;
			for (V4ResChoise.ChoiseOption option : options) {
				TextView ctv = tvTargets.get(c);
				String name = String.valueOf(option.getName());
				ctv.setText(name);
				ctv.setOnClickListener(this);
				ctv.setContentDescription(String.valueOf(option.getId()));
				c++;
			}
		}
		View p7 = LayoutInflater.from(this).inflate(R.layout.v4_profile_detail_info_7, null);
		// Up to three study-base options; tapping any of them submits the form.
		List<TextView> tvBases = new ArrayList<TextView>(3);
		tvBases.add((TextView) p7.findViewById(R.id.v4_btn_profile_base_1));
		tvBases.add((TextView) p7.findViewById(R.id.v4_btn_profile_base_2));
		tvBases.add((TextView) p7.findViewById(R.id.v4_btn_profile_base_3));
		if (mChoiseData != null) {
			List<V4ResChoise.ChoiseOption> options = mChoiseData.getStudybases();
			int c = 0;
			for (V4ResChoise.ChoiseOption option : options) {
				TextView ctv = tvBases.get(c);
				String name = String.valueOf(option.getName());
				ctv.setText(name);
				ctv.setOnClickListener(this);
				ctv.setContentDescription(String.valueOf(option.getId()));
				c++;
			}
		}

		// Page order is fixed: 0 name, 1 QQ, 2 city, 3 job, 4 year, 5 target, 6 base. Every
		// setCurrentItem index in onClick relies on this order.
		mPages.add(p1);
		mPages.add(p2);
		mPages.add(p3);
		mPages.add(p4);
		mPages.add(p5);
		mPages.add(p6);
		mPages.add(p7);

		mViewPager.setAdapter(new IndexViewPagerAdapter(mPages));
		mViewPager.setCurrentItem(0);
		// Starts on the name page and focuses its field after the delay in setFocus.
		setFocus(et1);
	}

}
