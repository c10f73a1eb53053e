/*
 * Screen for an enrolled student's course: it reads the career course from the intent's
 * CAREER_JSON extra, checks the logged-in account, and 50 ms later starts loading that student's
 * stages and class rank over Volley. The response is parsed with Gson and posted to mHandler,
 * whose message 2 fills the rank page first and then the stage tabs. The rank page sets isVip,
 * which the stage tabs read for their lock icons. The three ViewPager pages share the title tabs
 * and an animated cursor. When the student is not enrolled, a sign-up dialog leads to the career
 * detail screen, and a paid result reloads the data.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.adapter.LPSMyCourseRankListAdapter;
import com.bridalia.app.v2.adapter.LPSStageCourseListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.LPSResponseMyCourseEntity;
import com.bridalia.app.v2.entity.LPSStageCourseItem;
import com.bridalia.app.v2.entity.StudentItem;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学员我的课程
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class LPSMyCourseActivity extends BaseSwipeActivity {
	/**页面标题*/
	private static final String CURR_TITLE = "我的课程";
	// Passed as the request code to startActivityForResult, and the result code that
	// onActivityResult matches.
	public static final int SIGN_UP_RESULT_CODE = 0;
	private CareerCourseItem career;
	private Resources res;
	
	private AccountInfo account;
	// Set only by initRankDetail, and read later when stage tab icons are drawn, so the rank data
	// must be handled before the stage data.
	private boolean isVip = false;
	// Stays -1 until setCurrStage runs; it is then stamped onto a clicked course before that
	// course is serialized.
	private long currStateId = -1;		// 当前阶段ID	

	private ViewPager viewPager;				// 页卡

	private TextView[] titles;							// 标题数组
	private TextView title1, title2, title3;			// 标题
	private ColorStateList normalColor;
	
	private ImageView imageView;						// 动画图片
	// Cursor step width in pixels, one third of the screen width; for example, a 1080 px screen
	// gives 360.
	private int offset = 0;								// 动画图片偏移量
	// The page the cursor currently sits on; it is the start point of the next slide animation.
	private int currIndex = 0;							// 当前页卡编号
	
	private ViewGroup stagesTabGroup;					// 阶段标题组
	
	private List<LPSStageCourseItem> mStageItems;		// 阶段课程
	private TextView mStageName;						// 阶段
	private TextView mStageDesc;						// 阶段说明
											
	private List<LPSStageCourseItem.LPSCourseItem> mCourseItems;			// 阶段课程
	private ListView mCourseListView;					// 课程列表
	private LPSStageCourseListAdapter mCourseAdapter;

	private TextView studyTime;							// 学习时间(小时)
	private View progressView;
	private ListView mRankListView;						// 班级排名
	private LPSMyCourseRankListAdapter mRankAdapter;
	private List<StudentItem> mRankItems;				// 班级排名数据
	
	private View rankTitleView;							// 排序标题
	private View rankTitleLayout;
	private TextView mStudyPowerTv;						// 学习能量
	private TextView mRankTv;							// 本期班级排名
	
	private View payGuideLayout;
	private Button buyNowBtn;
	
	private Dialog confirmDialog;
	
	// Built in a field initializer, so it is bound to the main thread's looper. Every message it
	// handles, and every delayed title highlight, runs on the UI thread.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Message 4 is the delayed start from onCreate. initData only queues the request, so
			// the rank list reset below happens before any reply arrives.
			case 4:
				initData();
				mRankItems = new ArrayList<StudentItem>();
				break;
			case 2:
				LPSResponseMyCourseEntity re1 = (LPSResponseMyCourseEntity) msg.obj;
				// Rank is handled before stage because initRankDetail sets isVip, which
				// initStageDetail uses to pick lock or unlock icons.
				if (re1.isSuccess()) {
					displayLoadingLayout(true);
					// 班级排名信息
					initRankDetail(re1.getData().getRank());
					// 阶段信息
					initStageDetail(re1.getData().getStage());
				} else {
					showTopTip(true, re1.getMessage(), true);
					displayNetErrorLayout(true);
					// 8 is the value of View.GONE.
					loadingLayout.setVisibility(8);
				}
				break;
			case 6:// 获取数据异常
				showTopTip(true, "数据加载失败", true);
				displayNetErrorLayout(true);
				loadingLayout.setVisibility(8);
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lps_my_course);
		String careerJson = getIntent().getStringExtra("CAREER_JSON");
		// A missing or empty extra closes the screen, because career is needed for the request and
		// the title.
		if (careerJson == null || "".equals(careerJson)) {
			showTopTip(true, "企业直通班信息加载失败", true);
			finish();
			return;
		}
		
		career = gson.fromJson(careerJson, CareerCourseItem.class);
		mQueue = Volley.newRequestQueue(this);
		res = getResources();
		super.init();
		setDetailInfo();
		
		account = AccountUtil.getLoginedAccount(this);
		if (account == null) {
			showToast("登录信息异常");
			finish();
			return;
		}
		// The first load is deferred through the handler with a 50 ms delay instead of running
		// inside onCreate.
		mHandler.sendEmptyMessageDelayed(4, 50);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 班级排名信息
	 * @param rank
	 */
	protected void initRankDetail(LPSResponseMyCourseEntity.Rank rank) {
		// A value of -1 for either study power or rank means the student has not signed up. The
		// rank list stays empty, the pay guide shows, and the sign-up dialog opens.
		if (rank.getStudy_power() == -1 || rank.getMy_rank() == -1) {
			payGuideLayout.setVisibility(View.VISIBLE);
			isVip = false;
			showSingUpDialog();
			return;
		}
		isVip = true;
		payGuideLayout.setVisibility(View.GONE);
		mRankItems = rank.getAll_rank();
		mRankAdapter = new LPSMyCourseRankListAdapter(this, mQueue, mRankItems, progressView, rankTitleView);
		mRankListView.setAdapter(mRankAdapter);
		mRankListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When the first row is visible, the floating rank title is hidden. Once the list
				// scrolls past it, the floating copy is shown.
				if (firstVisibleItem == 0) {
					rankTitleLayout.setVisibility(View.GONE);
				} else {
					rankTitleLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		mRankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					StudentItem item = (StudentItem) mRankAdapter.getItem(position);
					// Tapping your own row does nothing; any other student's row opens that user's
					// profile by TARGET_ID.
					if (item != null && 
							(account == null || account.getUser_id() != item.getUser_id())) {
						Intent intent = new Intent(LPSMyCourseActivity.this, FriendProfileActivity.class);
						intent.putExtra("TARGET_ID", item.getUser_id());
						startActivity(intent);
					}
				} catch (Exception e) {
					LogUtil.e("BaseActivity", "进入好友个人中心失败", e);
				}
			}
		});
		
		mStudyPowerTv.setText(String.valueOf(rank.getStudy_power()));
		mRankTv.setText(String.valueOf(rank.getMy_rank()));
	}
	
	/**显示报名Dialog*/
	private void showSingUpDialog() {
		try {
			// The dialog is built once and reused on every later prompt.
			if (confirmDialog == null) {
				initConfirmDialog();
			}
			confirmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示或隐藏加载条
	 */
	protected void displayLoadingLayout(boolean isHide){
		// true fades the loading layout out and sets it GONE only when the animation ends. false
		// shows it at once, with no animation.
		if(isHide) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			loadingLayout.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					loadingLayout.setVisibility(View.GONE);
				}
			});
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 阶段信息
	 * @param stage
	 */
	protected void initStageDetail(List<LPSStageCourseItem> stage) {
		mStageItems = stage;
		LayoutInflater inflater = getLayoutInflater();
		String[] tabNams = res.getStringArray(R.array.lps_stage_title);
		// Each tab is sized from the screen width. For example, 1080 px gives a width of 216, and
		// a 5dp gap of 15 px at density 3 gives a height of 216 - 30 = 186. The lps_stage_title
		// array must have at least stage.size() names.
		for (int i = 0; i < stage.size(); i++) {
			View child = inflater.inflate(R.layout.item_lps_stage_tab, null);
			// 设置图片高度
			ViewGroup iconLayout = (ViewGroup) child.findViewById(R.id.stage_state_icon_layout);
			ViewGroup.LayoutParams lp = iconLayout.getLayoutParams();
			int screenWidth = getScreenWidth();
			float gap = res.getDimension(R.dimen.gap_size_5dp);
			int realWidth = screenWidth / 5;
			lp.width = realWidth;
			lp.height = (int) (realWidth - 2 * gap);
			
			TextView stageName = (TextView) child.findViewById(R.id.stage_tab_name);
			ImageView stateImg = (ImageView) child.findViewById(R.id.stage_tab_state_img);
			ImageView stateDot = (ImageView) child.findViewById(R.id.stage_tab_dot);
			stageName.setText(tabNams[i]);
			if (isVip) {
				stateImg.setImageResource(R.drawable.ic_lps_unlock);
			} else {
				stateImg.setImageResource(R.drawable.ic_lps_lock);
			}
			// The first tab hides its left connector and starts selected, with the "on" icon and
			// its dot shown.
			if (i == 0) {
				child.findViewById(R.id.stage_tab_line_l).setVisibility(View.INVISIBLE);
				// Clearing the group on the first pass drops the tabs from an earlier load, so a
				// reload after payment does not duplicate them.
				stagesTabGroup.removeAllViews();
				if (isVip) {
					stateImg.setImageResource(R.drawable.ic_lps_unlock_on);
				} else {
					stateImg.setImageResource(R.drawable.ic_lps_lock_on);
				}
				stateDot.setVisibility(View.VISIBLE);
			}
			// The last tab hides its right connector, so the line joins only between tabs.
			if (i == stage.size() - 1) {
				child.findViewById(R.id.stage_tab_line_r).setVisibility(View.INVISIBLE);
			}
			
			child.setOnClickListener(new MyStageTabOnClickListener(i));
			stagesTabGroup.addView(child);
		}
		// Expects at least one stage; the first stage is shown by default.
		setCurrStage(stage.get(0));
	}
	
	private void setCurrStage(LPSStageCourseItem currStage) {
		mStageName.setText(currStage.getStage_name());
		mStageDesc.setText(currStage.getStage_desc());
		// The description starts collapsed to two lines. Tapping it toggles this through onClick.
		mStageDesc.setMaxLines(2);
		
		currStateId = currStage.getStage_id();
		mCourseItems = currStage.getList();
		// The adapter is created on the first call and refreshed on later stage switches.
		if (mCourseAdapter == null) {
			mCourseAdapter = new LPSStageCourseListAdapter(this, mQueue, mCourseItems);
			mCourseListView.setAdapter(mCourseAdapter);
		} else {
			mCourseAdapter.notifyDataSetChanged(mCourseItems);
		}
		mCourseListView.setSelection(0);
		// The listener is set again on each switch. It reads currStateId and mCourseAdapter when
		// the click happens, so it always uses the stage now shown.
		mCourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LPSStageCourseItem.LPSCourseItem item = (LPSStageCourseItem.LPSCourseItem) mCourseAdapter.getItem(position);
				// A course with no lessons only shows a tip. Otherwise it is sent to the detail
				// screen as JSON, with the current stage id added.
				if (item.getCourse_count() <= 0) {
					showTopTip(true, "该课程还在更新中哦，请耐心等待吧", true);
				} else {
					item.setStage_id(currStateId);
					String courseJson = gson.toJson(item);
					Intent intent = new Intent(LPSMyCourseActivity.this, LPSMyCourseDetailActivity.class);
					intent.putExtra("COURSE_JSON", courseJson);
					startActivity(intent);
				}
			}
		});
	}
	
	/**初始化报名提示Dialog*/
	private void initConfirmDialog() {
		DialogParam param = new DialogParam(this, "亲，你还没有报名哦！", true);
		param.setOkBtnStr("立即报名");
		// Both buttons refer to confirmDialog. It is assigned at the end of this method, before
		// any click can occur.
		param.setOkBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				signUpNow();
			}
		});
		param.setCancelBtnStr("我再想想");
		param.setCancelBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog = DialogUtil.createConfirmDialog(param);
	}

	/**发起数据请求*/
	private void initData() {
		// When offline, the error layout is shown without a request. Tapping that layout retries
		// through onClick.
		if(NetworkUtil.isConnected(this)){
			getDataFromNet(2);
		}else {
			showToast(getString(R.string.txt_network_error));
			displayNetErrorLayout(true);
			loadingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 请求服务器
	 * @param what
	 */
	private void getDataFromNet(final int what){
		Map<String, Object> qparams = new HashMap<String, Object>();
		// The query carries the session UUID, the user id and the career id. An account is needed
		// here, which onCreate ensures before the first call.
		qparams.put("UUID", account.getUUID());
		qparams.put("userId", account.getUser_id());
		qparams.put("courseId", career.getCareer_id());

		String url = VolleyUtil.getAbsolutUrl("https://api.learning-platform.example/v2/getMyCourseStage/", qparams);
		LogUtil.d("MZ_REQUEST_URL", "url:" + url);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LPSResponseMyCourseEntity entity = gson.fromJson(response, LPSResponseMyCourseEntity.class);
							if (entity == null) {
								mHandler.sendEmptyMessage(6);
								return;
							}
							Message msg = mHandler.obtainMessage();
							// The what value is passed through unchanged, so the handler case that
							// receives the entity is chosen by the caller.
							msg.what = what;
							// A response that Gson cannot parse or that is empty is sent as message 6,
							// just like a network error. Parsed results are delivered with the
							// caller's what code, which is 2 here.
							msg.obj = entity;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
							mHandler.sendEmptyMessage(6);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e("BaseActivity", error.getMessage(), error);
						mHandler.sendEmptyMessage(6);
					}
				});
		mQueue.add(stringRequest);
	}
	
	/**
	 * 设置页面信息 <br>
	 */
	private void setDetailInfo(){
		// Replaces the default title with the career name, but only when the name is not empty.
		if(!TextUtils.isEmpty(career.getName())){
			titleTxtCenter.setText(career.getName());
		}
	}

	/*--------------------------------------UI 监听事件-------------------------------------*/

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_lps_stage_desc:
			try {
				// Toggles between two lines and effectively unlimited lines, using 100 as the
				// expanded limit.
				if (mStageDesc.getMaxLines() == 2)
					mStageDesc.setMaxLines(100);
				else
					mStageDesc.setMaxLines(2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.net_error_layout_lps_my_course:
			// Retry: the error layout is hidden, the loading layout is shown again, and the
			// request is repeated.
			displayNetErrorLayout(false);
			loadingLayout.setVisibility(View.VISIBLE);
			initData();
			break;
		case R.id.titlebtn_left_act:
			finish();
			break;
		case R.id.lps_buy_now:
			signUpNow();
			break;
		case R.id.titlebtn_webcast:
			Intent castIntent = new Intent(this, WebcastStateActivity.class);
			// The intoWebcast extra is what makes the overridden startActivity apply the slide-up
			// animation.
			castIntent.putExtra("CAREER_ID", career.getCareer_id());
			castIntent.putExtra("intoWebcast", true);
			startActivity(castIntent);
			break;
		}
	}
	
	/**
	 * 立即报名
	 */
	private void signUpNow() {
		// The career is flagged as coming from this screen and sent as JSON. The result comes back
		// through onActivityResult.
		career.setJumpFromLps(true);
		String careerJson = new Gson().toJson(career);
		Intent intent = new Intent(this, CareerDetailActivity.class);
		intent.putExtra("CAREER_JSON", careerJson);
		startActivityForResult(intent, SIGN_UP_RESULT_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(resultCode){
		// 报名后支付成功
		case SIGN_UP_RESULT_CODE:
			// A missing intent counts as not paid. Only IS_PAY_SUCCESS true triggers a full
			// reload, which also rebuilds the stage tabs.
			boolean isPaySuccess = data != null && data.getBooleanExtra("IS_PAY_SUCCESS", false);
			LogUtil.d("BaseActivity", "支付回来了,isPaySuccess:" + isPaySuccess);
			if(isPaySuccess){
				LogUtil.d("BaseActivity", "支付成功，刷新界面！");
				// 支付成功刷新界面
				initData();
			}
			break;
		}
	}

	/**初始化标题栏相关UI*/
	@Override
	protected void initTitlebar(){
		titlebarView = findViewById(R.id.titlebar_lps_my_course);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
		
		ImageView webcastEntrance = (ImageView)titlebarView.findViewById(R.id.titlebtn_webcast);
		webcastEntrance.setVisibility(View.VISIBLE);
		webcastEntrance.setOnClickListener(this);
		
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}
	
	/**
	 * 初始化页面所有控件
	 */
	@Override
	protected void initComponent() {
		loadingLayout = findViewById(R.id.loading_layout_common);		// 加载条

		netErrorLayout = findViewById(R.id.net_error_layout_lps_my_course);	// 网络异常布局
		netErrorLayout.setOnClickListener(this);
		
		// The array must exist before initCursorLine, which divides the screen width by its length
		// (3). It also must exist before initTitles fills it.
		titles = new TextView[3];
		initCursorLine();
		initViewPager();
		initTitles();
	}
	
	/**初始化动画指示线*/
	private void initCursorLine() {
		imageView = (ImageView) findViewById(R.id.cursor);
		offset = ScreenUtils.getScreenWidth(this) / titles.length;
	}
	
	/**标题滑动监听器*/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The cursor slides from the old page to the new one. For example, with offset 360,
			// moving from page 0 to page 2 goes from 0 to 720. setFillAfter keeps it at the end
			// point.
			Animation animation = new TranslateAnimation(offset * currIndex,
					offset * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(200);
			imageView.startAnimation(animation);
			setHighTitle(position);
		}
	};
	
	/**初始化ViewPager */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vp_info_center_course);
		List<View> mPages = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		View mPage1 = inflater.inflate(R.layout.page_lps_my_course_1, null);
		View mPage2 = inflater.inflate(R.layout.page_lps_my_course_2, null);
		View mPage4 = inflater.inflate(R.layout.page_lps_my_course_4_empty, null);

		// The page order matches the titles array, so index i in the pager and title i refer to
		// the same page.
		mPages.add(mPage1);
		mPages.add(mPage2);
		mPages.add(mPage4);

		viewPager.setAdapter(new IndexViewPagerAdapter(mPages));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Each page's views are found inside its own inflated layout, because the pages are not
		// part of the activity layout.
		initPage1(mPage1);
		initPage2(mPage2);
		initPage4(mPage4);
	}
	
	/**
	 * 初始化第一页
	 * @param v
	 */
	private void initPage1(View v){
		stagesTabGroup = (ViewGroup) v.findViewById(R.id.lps_my_course_stage_tabs);
		mCourseListView = (ListView) v.findViewById(R.id.lv_lps_my_course_stage);
		mStageName = (TextView) v.findViewById(R.id.tv_lps_stage_name);
		mStageDesc = (TextView) v.findViewById(R.id.tv_lps_stage_desc);
		mStageDesc.setOnClickListener(this);
	}
	
	/**
	 * 初始化第二页
	 * @param v
	 */
	private void initPage2(View v){
		// 本期学习进度(时间)
		progressView = getLayoutInflater().inflate(R.layout.layout_rank_progress_old, null);
		mStudyPowerTv = (TextView) progressView.findViewById(R.id.tv_my_study_power);
		mRankTv = (TextView) progressView.findViewById(R.id.tv_my_rank);
		rankTitleView = getLayoutInflater().inflate(R.layout.layout_rank_title, null);
		rankTitleLayout = v.findViewById(R.id.rank_title_layout);
		mRankListView = (ListView) v.findViewById(R.id.lv_lps_student_class_rank);
		payGuideLayout = v.findViewById(R.id.lps_pay_guide);
		buyNowBtn = (Button) v.findViewById(R.id.lps_buy_now);
		buyNowBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化第四页
	 * @param v
	 */
	private void initPage4(View v){
		
	}
	
	/**初始化标题*/
	private void initTitles(){
		title1 = (TextView) findViewById(R.id.my_course_tab_title_1);
		title2 = (TextView) findViewById(R.id.my_course_tab_title_2);
		title3 = (TextView) findViewById(R.id.my_course_tab_title_3);
		
		titles[0] = title1;
		titles[1] = title2;
		titles[2] = title3;
		
		// The lps_my_course_title array needs at least three entries, one per title view, in
		// order.
		String[] titleArr = res.getStringArray(R.array.lps_my_course_title);
		int c = 0;
		for(TextView t : titles){
			t.setText(titleArr[c]);
			t.setOnClickListener(new MyPagerTitleListener(c));
			c++;
		}
	}
	
	/**标题点击监听器*/
	private class MyPagerTitleListener implements View.OnClickListener {
		private int index = 0;
		public MyPagerTitleListener(int idx) {
			index = idx;
		}
		@Override
		public void onClick(View v) {
			// setCurrentItem also triggers onPageSelected when the page changes, which moves the
			// cursor and highlights the title.
			viewPager.setCurrentItem(index);
			setHighTitle(index);
		}
	}
	
	public class MyStageTabOnClickListener implements View.OnClickListener {

		private int position;
		
		public MyStageTabOnClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// 切换tab，切换内容
			for (int i = 0; i < stagesTabGroup.getChildCount(); i++) {
				View child = stagesTabGroup.getChildAt(i);
				ImageView stateImg = (ImageView) child.findViewById(R.id.stage_tab_state_img);
				ImageView stateDot = (ImageView) child.findViewById(R.id.stage_tab_dot);

				if (i == position) {
					if (isVip) {
						stateImg.setImageResource(R.drawable.ic_lps_unlock_on);
					} else {
						stateImg.setImageResource(R.drawable.ic_lps_lock_on);
					}
					stateDot.setVisibility(View.VISIBLE);
					child.setClickable(false);
				} else {
					if (isVip) {
						stateImg.setImageResource(R.drawable.ic_lps_unlock);
					} else {
						stateImg.setImageResource(R.drawable.ic_lps_lock);
					}
					stateDot.setVisibility(View.INVISIBLE);
					child.setClickable(true);
				}
			}
			// 设置阶段内容
			setCurrStage(mStageItems.get(position));
			// A student who has not signed up can browse the stages but is prompted to sign up on
			// every switch.
			if (!isVip) {
				showSingUpDialog();
			}
		}
	}
	
	/**设置标题高亮*/
	private void setHighTitle(final int position) {
		// Runs on the main thread after 300 ms. The normal color list is loaded from XML once and
		// cached; if that fails, plain gray is used.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (normalColor == null) {
					// 普通文本颜色
					try {
						XmlResourceParser parser = res.getXml(R.xml.color_order_click);
						normalColor = ColorStateList.createFromXml(res, parser);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				for (TextView tv : titles) {
					if (normalColor != null) {
						tv.setTextColor(normalColor);
					} else {
						tv.setTextColor(res.getColor(R.color.gray));
					}
				}
				// All titles are reset first, so only the chosen title keeps the highlight color.
				titles[position].setTextColor(res.getColor(R.color.v2_maizi_blue));
			}
		}, 300);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**进入直播页时使用进入动画*/
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Only intents with intoWebcast set to true get the slide-in-from-bottom transition; every
		// other launch keeps the default.
		boolean isWebcast = intent.getBooleanExtra("intoWebcast", false);
		if(isWebcast){
			overridePendingTransition(R.anim.slide_bottom_in, R.anim.hold);
		}
	}
}
