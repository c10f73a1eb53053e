/*
 * Shows the logged-in user's courses on two swipeable pages: a pull-to-refresh list of career
 * courses and a two-column grid of other courses, with clickable tab titles and a sliding cursor
 * line under them. onCreate checks the login and posts message 4 to mHandler, which restores the
 * last-update label, runs initData and attaches both adapters. getDataFromNet replaces the shared
 * fields mListItems and mGridItems with the server response and signals mHandler with 2 on success
 * or 6 on failure. Message 2 ends the refresh, stamps the update time and chains message 1 to push
 * the lists into the adapters, then message 7 to store both lists through MyCourseDao.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.adapter.MyCourseGridAdapter;
import com.bridalia.app.v2.adapter.MyCourseListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.dao.MyCourseDao;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.entity.response.ResponseMyCourseEntity;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class InfoCenterCourseActivity extends BaseSwipeActivity {

	/**
	 * Text placed in the title bar by initTitlebar.
	 */
	private static final String CURR_TITLE = "我的课程";
	
	private View mPage1;
	private View mPage2;
	private List<View> mPages;
	private Resources res;
	/**
	 * "No course" placeholders for each page, shown by message 1 when the matching list is empty.
	 */
	private View courseIsNull_1;
	private View courseIsNull_2;

	/** 当前页 */
	private int currIndex = 0;
	/** 游标线每页的偏移量 */
	private int offset = 0;

	private TextView[] titles;
	private TextView title1;
	private TextView title2;
	private ImageView imageView;

	/** 标题默认颜色 */
	private ColorStateList normalColor;

	private ViewPager viewPager;
	private ListView mListView;
	private GridView mGridView;
	private MyCourseListAdapter mListAdapter;
	private MyCourseGridAdapter mGridAdapter;
	private List<MyCourseItem> mListItems;
	private List<MyCourseItem> mGridItems;

	/**
	 * Constant set to false and never read here; initData always calls getDataFromDB.
	 */
	private static final boolean NEED_LOAD_DB = false;
	private PullToRefreshListView mPullListView;
	private PullToRefreshGridView mPullGridView;
	
	
	private AccountInfo account;

	/** DB操作类 */
	private GreenDAOManger daoManger;
	private MyCourseDao myCourseDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_center_course);
		// The queue must exist before getDataFromNet runs, and MyCourseListAdapter also receives
		// it.
		mQueue = Volley.newRequestQueue(this);
		res = getResources();
		daoManger = new GreenDAOManger(this);
		myCourseDao = daoManger.getDaoSession().getMyCourseDao();
		
		super.init();
		account = AccountUtil.getLoginedAccount(this);
		// Without an account there is no UUID or user id for the request, so the activity closes
		// and message 4 is never posted.
		if(account==null){
			showToast("登录信息异常");
			finish();
		}else{
			// Message 4 uses mListView and mGridView, which are only set by initPage1 and
			// initPage2 from initComponent, so those views must exist before it is handled.
			mHandler.sendEmptyMessageDelayed(4, 50);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		LogUtil.d("BaseActivity", "初始化数据");
		// Starts both lists empty so the size checks below are safe even when nothing is loaded.
		mListItems = new ArrayList<MyCourseItem>(0);
		mGridItems = new ArrayList<MyCourseItem>(0);

		/** 先从数据库中填充 */
		LogUtil.d("BaseActivity", "1从数据库中加载数据");
		getDataFromDB();
		/** 如果数据库中没有值,则再去访问服务器 */
		if (mListItems.size() == 0 && mGridItems.size() == 0) {
			if (NetworkUtil.isConnected(this)) {
				getDataFromNet(2);
			} else {
				showToast(this.getString(R.string.txt_network_error));
				displayNetErrorLayout(true);
			}
		} else {
			// This path queues message 1, which is handled only after message 4 finishes, so the
			// adapters built in message 4 already exist when it runs.
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 从数据库中读出数据
	 */
	private void getDataFromDB() {
		
	}

	/**
	 * 从网络上中读出数据 <br/>
	 * 成功后以msgWhat通知mHandler
	 */
	private void getDataFromNet(final int msgWhat) {
		// Both values come from the account checked in onCreate and are joined into the query
		// string by VolleyUtil.getAbsolutUrl.
		Map<String, Object> qparams = new HashMap<String, Object>();
		qparams.put("UUID", account.getUUID());
		qparams.put("userId", account.getUser_id());
		
		String url = VolleyUtil.getAbsolutUrl("https://api.course-app.example/v2/getMyCourse", qparams);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Gson gson = new Gson();
							ResponseMyCourseEntity re = gson.fromJson(response,
									ResponseMyCourseEntity.class);
							// Every failure ends in message 6: a false success flag, a parse
							// error, a null result or null data (the last two throw inside the
							// try), or a transport error from Volley.
							if (re.isSuccess()) {
								// The fields are replaced with new list objects, so message 1 must
								// hand them to the adapters again instead of relying on the old
								// references.
								mListItems = re.getData().getCareer_course();
								mGridItems = re.getData().getOther_course();
								// Each caller passes 2, so a successful load always runs the
								// refresh-complete, display and save chain.
								mHandler.sendEmptyMessage(msgWhat);
							} else {
								mHandler.sendEmptyMessage(6);
							}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retrying from the error layout hides it first and repeats the whole load, including the
		// offline check.
		case R.id.net_error_layout_info_center_course:
			displayNetErrorLayout(false);
			initData();
			break;
		case R.id.titlebtn_left_act:
			this.finish();
			break;
		}
	}

	@Override
	protected void initTitlebar() {
		titlebarView = this.findViewById(R.id.titlebar_info_center_course);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);

		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		netErrorLayout = findViewById(R.id.net_error_layout_info_center_course);
		netErrorLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.loading_layout_common);
		initCursorLine();
		initViewPager();
		initTitles();
	}

	/**
	 * 初始化游标线
	 */
	private void initCursorLine() {
		imageView = (ImageView) findViewById(R.id.cursor);
		// For example, a 1080 px wide screen gives 540, so the cursor moves from x 0 on page 0 to
		// x 540 on page 1.
		offset = ScreenUtils.getScreenWidth(this) / 2;
	}

	/**
	 * 初始化pager
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vp_info_center_course);
		mPages = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		mPage1 = inflater.inflate(R.layout.page_my_course_1, null);
		mPage2 = inflater.inflate(R.layout.page_my_course_2, null);
		mPages.add(mPage1);
		mPages.add(mPage2);

		viewPager.setAdapter(new IndexViewPagerAdapter(mPages));
		// The page listener is registered after this call, so this initial selection does not run
		// onPageSelected.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		initPage1(mPage1);
		initPage2(mPage2);
	}

	/**
	 * 初始化第一页
	 */
	private void initPage1(View v) {
		courseIsNull_1 = v.findViewById(R.id.tv_course_1_is_null);
		mPullListView = (PullToRefreshListView) v.findViewById(R.id.lv_my_course);
		// Only pull-down refresh is used; pull-up and scroll loading are turned off, so
		// onPullUpToRefresh is empty.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.isConnected(InfoCenterCourseActivity.this)) {
					getDataFromNet(2);
				} else {
					showToast(getString(R.string.txt_network_error));
					// When offline, the header is completed at once because no response will
					// arrive to finish it.
					mPullListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setDivider(null);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				MyCourseItem item = (MyCourseItem) mListAdapter.getItem(position);
				// The tapped row is copied into a CareerCourseItem, with course_id used as
				// career_id, and sent to LPSMyCourseActivity as the JSON extra CAREER_JSON.
				CareerCourseItem career = new CareerCourseItem();
				career.setCareer_id(item.getCourse_id());
				career.setName(item.getName());
				career.setImg_url(item.getImg_url());
				career.setId(item.getId());
				
				String careerJson = new Gson().toJson(career);
				Intent intent = new Intent(InfoCenterCourseActivity.this,LPSMyCourseActivity.class);
				intent.putExtra("CAREER_JSON", careerJson);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化第二页
	 */
	private void initPage2(View v) {
		courseIsNull_2 = v.findViewById(R.id.tv_course_2_is_null);
		mPullGridView = (PullToRefreshGridView) v.findViewById(R.id.gv_my_course);
		mPullGridView.setPullLoadEnabled(false);
		mPullGridView.setScrollLoadEnabled(false);

		mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (NetworkUtil.isConnected(InfoCenterCourseActivity.this)) {
					getDataFromNet(2);
				} else {
					showToast(getString(R.string.txt_network_error));
					mPullGridView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

			}
		});

		mGridView = mPullGridView.getRefreshableView();
		mGridView.setNumColumns(2);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setSelector(R.color.transparent);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCourseItem item = (MyCourseItem) mGridAdapter.getItem(position);
				ExcellentCourseItem courseItem = new ExcellentCourseItem();
				courseItem.setCourse_id(item.getCourse_id());
				courseItem.setCourse_name(item.getName());
				courseItem.setImg_url(item.getImg_url());
				
				// Items whose course id is -1 are not opened. The others go to
				// CoursePlayingActivityVtm as the JSON extra COURSE_JSON.
				if(courseItem.getCourse_id() != -1L){
					String courseJson = gson.toJson(courseItem);
					Intent intent = new Intent(InfoCenterCourseActivity.this,CoursePlayingActivityVtm.class);
					intent.putExtra("COURSE_JSON", courseJson);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * initTitles
	 */
	private void initTitles() {
		title1 = (TextView) findViewById(R.id.my_course_tab_title_1);
		title2 = (TextView) findViewById(R.id.my_course_tab_title_2);
		titles = new TextView[2];
		titles[0] = title1;
		titles[1] = title2;

		// The array must hold at least two strings, one for each tab. Each listener keeps its tab
		// index, 0 or 1.
		String[] titleArr = res.getStringArray(R.array.info_center_course_title);
		int c = 0;
		for (TextView t : titles) {
			t.setText(titleArr[c]);
			t.setOnClickListener(new MyPagerTitleListener(c));
			c++;
		}
	}

	private void setHighTitle(final int position) {
		// Runs 300 ms later. Every title is first reset to the default colors, then the chosen one
		// is set to blue, so only one tab is highlighted.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The color list is parsed once and then reused. If parsing fails, normalColor
				// stays null, plain gray is used, and parsing is tried again on the next call.
				if (normalColor == null) {
					try {
						XmlResourceParser xrp1 = res.getXml(R.xml.color_order_click);
						normalColor = ColorStateList.createFromXml(res, xrp1);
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
				titles[position].setTextColor(res.getColor(R.color.v2_maizi_blue));
			}
		}, 300);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The start x must be computed from the old currIndex before it is updated. Moving
			// from page 1 to page 0 with offset 540 animates from 540 to 0.
			Animation animation = new TranslateAnimation(offset * currIndex,
					offset * position, 0, 0);
			currIndex = position;
			// Without fill-after the cursor would jump back to its layout position when the
			// animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			imageView.startAnimation(animation);
			setHighTitle(position);
		}
	}

	private class MyPagerTitleListener implements View.OnClickListener {
		private int index = 0;

		public MyPagerTitleListener(int idx) {
			index = idx;
		}

		@Override
		public void onClick(View v) {
			// When the page actually changes, onPageSelected also moves the cursor and highlights
			// the title. The direct setHighTitle call also covers a tap on the tab that is already
			// shown.
			viewPager.setCurrentItem(index);
			setHighTitle(index);
		}
	}

	/**
	 * Handler,Message.what==1代表,去更新这两个一级目录和二级目录 <br/>
	 * Message.what==2,去刷新Text，数据库中的值要更新
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Hands the current lists to both adapters, then shows each page's placeholder
				// only when its list is empty.
				mListAdapter.notifyDataSetChanged(mListItems);
				mGridAdapter.notifyDataSetChanged(mGridItems);
				if(mListItems.size() == 0){
					courseIsNull_1.setVisibility(View.VISIBLE);
				}else{
					courseIsNull_1.setVisibility(View.GONE);
				}
				
				if(mGridItems.size() == 0){
					courseIsNull_2.setVisibility(View.VISIBLE);
				}else{
					courseIsNull_2.setVisibility(View.GONE);
				}
				break;

			case 2:
				// Ends any pull-down refresh on both pages, since one fetch serves both lists.
				mPullListView.onPullDownRefreshComplete();
				mPullGridView.onPullDownRefreshComplete();
				
				setLastUpdateTime();
				loadingLayout.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(1);
				// Saving is delayed 400 ms so it comes after message 1 has updated the display.
				mHandler.sendEmptyMessageDelayed(7, 400);
				break;
			
			case 4:
				setLastUpdateTimeFromCache();
				
				initData();
				
				// The adapters get the lists as they stand right after initData, which are still
				// empty while a network fetch is in progress.
				mListAdapter = new MyCourseListAdapter(InfoCenterCourseActivity.this, mQueue, mListItems);
				mListView.setAdapter(mListAdapter);
				
				mGridAdapter = new MyCourseGridAdapter(InfoCenterCourseActivity.this, mGridItems, false);
				mGridView.setAdapter(mGridAdapter);
				break;

			/** 加载失败会执行的操作 */
			case 6:
				// Also ends both refresh headers, so a failed pull-down does not keep spinning.
				showTopTip(true, "数据加载失败", true);
				mPullListView.onPullDownRefreshComplete();
				mPullGridView.onPullDownRefreshComplete();
				displayNetErrorLayout(true);
				break;
			/** 保存到数据库 */
			case 7:
				LogUtil.d("BaseActivity", "保存到数据库,size:" + mListItems.size());
				// Each list is stored with its own type number, 1 for the list page and 2 for the
				// grid page, under the current user id.
				myCourseDao.coverList(mListItems, 1, account.getUser_id());
				myCourseDao.coverList(mGridItems, 2, account.getUser_id());
				break;

			default:
				break;
			}
		};
	};

	private void setLastUpdateTimeFromCache(){
		// Uses the saved label text as is. An empty string means no time has been stored yet, so
		// the current time is written and saved instead.
		String temp = (String)SharedPreferencesUtil.getParam(this, "lastUpdateTime_InfoCenterCourse", "");
		LogUtil.d("BaseActivity", "cache time:"+temp);
		if(temp.isEmpty()){
			setLastUpdateTime();
		}else{
			mPullListView.setLastUpdatedLabel(temp);
			mPullGridView.setLastUpdatedLabel(temp);
		}
	}
	
	private void setLastUpdateTime() {
		LogUtil.d("BaseActivity", "setLastUpdateTime called");
		// The same text goes on both refresh headers and into preferences, where
		// setLastUpdateTimeFromCache reads it back on the next launch.
		String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		
		mPullListView.setLastUpdatedLabel(text);
		mPullGridView.setLastUpdatedLabel(text);
		SharedPreferencesUtil.setParam(this,"lastUpdateTime_InfoCenterCourse", text);
	}
}
