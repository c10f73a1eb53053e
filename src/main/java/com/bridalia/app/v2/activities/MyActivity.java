/*
 * Shows the signed-in user's course screen: a three-page ViewPager with a sliding cursor and tab
 * titles, where only the first page has content, a pull-to-refresh course list. That list is one
 * flat list of MyCourseItem rows, split into sections by header rows of course type 0. On start it
 * is filled from the local GreenDAO store, and it is fetched from two web endpoints when the store
 * holds no courses. The shared mListItems list and the integer codes sent to mHandler (1, 2, 4, 6,
 * 7) tie the database, the network callbacks and the adapter together.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.adapter.MyCourseListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.dao.MyCourseDao;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.entity.response.ResponseExcellentRecomEntity;
import com.bridalia.app.v2.entity.response.ResponseMyCareerEntity;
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

/**
 * 个人页面显示的内容
 *
 */
@SuppressLint("HandlerLeak")
public class MyActivity extends BaseSwipeActivity {
	//true 1.表示需要从数据库中加载数据
	private static final boolean NEED_LOAD_DB = true;
	/**
	 * Inner ListView of mPullListView; the item click listener is attached here.
	 */
	private ListView mListView;
	private PullToRefreshListView mPullListView;
	private MyCourseListAdapter mListAdapter;
	private static final String CURR_TITLE = "课程";

	/**
	 * Flat list of headers and course rows, in the order career header, type-1 rows, viewed
	 * header, type-5 rows, recommend header, type-4 rows; both removal and insertion depend on
	 * this order.
	 */
	private List<MyCourseItem> mListItems;
	/**
	 * Logged-in account whose user id scopes every query and request; onCreate finishes the
	 * activity before any load when it is null.
	 */
	private AccountInfo account;
	
	private MyCourseDao myCourseDao;
	private GreenDAOManger daoManger;

	/**
	 * 顶部title
	 */
	private ImageView imageView;
	private Resources res;
	private ViewPager viewPager;
	//与imageView一并使用
	private int offset = 0;
	/**
	 * Index of the page the cursor currently sits on; it is the start point of the next cursor
	 * animation.
	 */
	private int currIndex = 0;
	//每一页对应的内容
	private View mPage1,mPage2,mPage3;
	private View myIsNull_1,myIsNull_2,myIsNull_3;
	private TextView title1,title2,title3;
	private TextView[] titles;
	private List<View> mPages;
	/**
	 * Lazily parsed text colour list for unselected tab titles; it stays null if parsing fails.
	 */
	private ColorStateList normalColor;
	/**
	 * Codes: 1 redraws the adapter, 2 finishes a network refresh, 4 does the first load, 6 reports
	 * failure, and 7 writes the list to the database.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mListAdapter.notifyDataSetChanged(mListItems);
				break;
			// Each of the two requests started by getDataFromNet posts this code on its own
			// success, so a full refresh usually passes through here twice.
			case 2:
				//网络请求
				mPullListView.onPullDownRefreshComplete();
				setLastUpdateTime();
				loadingLayout.setVisibility(View.GONE);
				//更新UI
				mHandler.sendEmptyMessage(1);
				//保存到数据库
				mHandler.sendEmptyMessageDelayed(7, 400);
				// A new adapter is built on top of the message-1 redraw, so the list view always
				// shows the current mListItems instance.
				mListAdapter = new MyCourseListAdapter(MyActivity.this, mQueue, mListItems);
				mListView.setAdapter(mListAdapter);
				break;
			case 6:
				showTopTip(true,"数据加载失败",true);
				mPullListView.onPullDownRefreshComplete();
				displayNetErrorLayout(true);
				break;
			case 7:
				// Runs 400 ms after a message-2 refresh and passes the whole mixed list to
				// coverList twice, once with type 1 and once with type 4, for the current user.
				LogUtil.d("BaseActivity", "保存到数据库,size:" + mListItems.size());
				//保存到数据库
				myCourseDao.coverList(mListItems,1,account.getUser_id());
				myCourseDao.coverList(mListItems,4,account.getUser_id());
				break;
			// Posted 50 ms after onCreate, and only once the account is known to be non-null,
			// because initData builds queries from the user id.
			case 4:
				setLastUpdateTimeFromCache();
				initData();
				mListAdapter = new MyCourseListAdapter(MyActivity.this, mQueue, mListItems);
				mListView.setAdapter(mListAdapter);
				break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		mQueue = Volley.newRequestQueue(this);
		res = getResources();
		//库操作相关
		daoManger = new GreenDAOManger(this);
		myCourseDao = daoManger.getDaoSession().getMyCourseDao();
		init();
		account = AccountUtil.getLoginedAccount(this);
		// Without an account the activity closes and no load message is posted.
		if(account == null){
			showToast("登录信息异常");
			this.finish();
		}else{
			mHandler.sendEmptyMessageDelayed(4, 50);
		}
	}

	/**
	 * A store with no saved courses still yields the three header rows, so a size of 3 or less
	 * means nothing is cached and the network is used. For example, an empty database gives
	 * exactly 3 rows, and 3 <= 3 triggers the fetch.
	 */
	private void initData() {
		LogUtil.d("BaseActivity", "初始化数据");
		// 加载数据
		mListItems = new ArrayList<MyCourseItem>(0);
		if (NEED_LOAD_DB) {
			LogUtil.d("BaseActivity", "1从数据库中加载数据");
			getDataFromDB();
			if (mListItems.size() <= 3) {
				//从网络获取数据
				if (NetworkUtil.isConnected(this)) {
					getDataFromNet(2);
				} else {
					showToast(getString(R.string.txt_network_error));
					displayNetErrorLayout(true); 
				}
			} else {
				//get data from local
				mHandler.sendEmptyMessage(1);
			}
		} else {
			//get data from server
			getDataFromNet(2);
		}
	}
	/**
	 * 1.从数据库中加载数据
	 */
	private void getDataFromDB() {
		LogUtil.d("BaseActivity", "1.从数据库中加载数据");
		// A header row is any item of course type 0; the click handler ignores these rows.
		MyCourseItem career = new MyCourseItem();
		career.setName("企业直通班");
		career.setCourseType(0);
		mListItems.add(career);
		// The user id is appended straight into the where clause, so account must already be set.
		mListItems.addAll(myCourseDao.queryRaw("where T.'COURSE_TYPE' = 1 and T.'RELATION_ID' = " + account.getUser_id()));
		MyCourseItem viewed = new MyCourseItem();
		viewed.setName("浏览过的");
		viewed.setCourseType(0);
		mListItems.add(viewed);
		mListItems.addAll(myCourseDao.queryRaw("where T.'COURSE_TYPE' = 5 and T.'RELATION_ID' = " + account.getUser_id()));
		MyCourseItem recommend = new MyCourseItem();
		recommend.setName("精彩推荐");
		recommend.setCourseType(0);
		mListItems.add(recommend);
		mListItems.addAll(myCourseDao.queryRaw("where T.'COURSE_TYPE' = 4 and T.'RELATION_ID' = " + account.getUser_id()));
		LogUtil.d("BaseActivity", "数据库中记录数:" + mListItems.size());
	}
	/**
	 * Type 1 removes the first row, the career header, then every type-1 row that follows it. For
	 * example, [H1, c1, c2, H2, H3, r1] becomes [H2, H3, r1]. Type 4 removes trailing type-4 rows
	 * and then the last remaining row, the recommend header. An empty list is left unchanged.
	 */
	private void delListItemByTitle(int type) {
		if(mListItems.size() == 0){
			return;
		}
		if(type==1){
			mListItems.remove(0);   //移除企业课程title
			while(mListItems.size() > 0 && mListItems.get(0).getCourseType() == 1){
				mListItems.remove(0);
			}	
		}else if(type == 4){
			while(mListItems.size() > 0 && mListItems.get(mListItems.size()-1).getCourseType() == 4){
				mListItems.remove(mListItems.remove(mListItems.size()-1));
			}
			mListItems.remove(mListItems.size()-1);   //移除精彩推荐title
		}
	}
	//企业直通班课程
	private void getCareerDataFromNet(final int what){
		Map<String,Object> params = new HashMap<>();
		params.put("client","android");
		params.put("UUID",account.getUUID());
		params.put("userId",account.getUser_id());
		String absoluteUrl = VolleyUtil.getAbsolutUrl("https://api.course-app.example/v3/getMyCareer/",params);
		StringRequest s = new StringRequest(absoluteUrl, 
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					ResponseMyCareerEntity result = gson.fromJson(response, ResponseMyCareerEntity.class);
					if(result.isSuccess()){
						//删除之前的,重新更新
						delListItemByTitle(1);
						MyCourseItem mci = new MyCourseItem();
						mci.setName("企业直通班");
						mci.setCourseType(0);
						mListItems.add(0,mci);
						List<MyCourseItem> list = result.getData().getList();
						// Server items get course type 1 so that later trimming and click routing
						// recognise them.
						for(MyCourseItem item : list){
							item.setCourseType(1);
						}
						mListItems.addAll(1,list);
						mHandler.sendEmptyMessage(what);
					}else{
						mHandler.sendEmptyMessage(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
					mHandler.sendEmptyMessage(6);
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("BaseActivity", error.getMessage(), error);
				mHandler.sendEmptyMessage(6);
			}
		});
		mQueue.add(s);
	}
	//精彩推荐课程
	private void getHotDataFromNet(final int what){
		Map<String,Object> params = new HashMap<>();
		params.put("client","android");
		params.put("UUID",account.getUUID());
		params.put("userId",account.getUser_id());
		String absoluteUrl = VolleyUtil.getAbsolutUrl("https://api.course-app.example/v3/getExcellentRecom/",params);
		StringRequest s = new StringRequest(absoluteUrl, 
				new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						try {
							Gson gson = new Gson();
							ResponseExcellentRecomEntity result = gson.fromJson(response, ResponseExcellentRecomEntity.class);
							if(result.isSuccess()){
								//删除之前的,重新更新
								delListItemByTitle(4);
								MyCourseItem mci = new MyCourseItem();
								mci.setName("精彩推荐");
								mci.setCourseType(0);
								mListItems.add(mci);
								List<MyCourseItem> list = result.getData().getList();
								for(MyCourseItem item : list){
									item.setCourseType(4);
								}
								mListItems.addAll(list);
								mHandler.sendEmptyMessage(what);
							}else{
								mHandler.sendEmptyMessage(6);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
							mHandler.sendEmptyMessage(6);
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("BaseActivity", error.getMessage(), error);
						mHandler.sendEmptyMessage(6);
					}
				});
		mQueue.add(s);
	}
	
	/**
	 * Starts both requests at once with nothing to order their replies. Each one edits a different
	 * end of mListItems, so either order gives the same sections.
	 */
	private void getDataFromNet(int what) {
		getCareerDataFromNet(what);
		getHotDataFromNet(what);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the error layout hides it and reruns the whole database-then-network load.
		case R.id.net_error_layout_info_center_course:
			displayNetErrorLayout(false);
			initData();
			break;
		case R.id.titlebtn_left_act:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_info_center_course);
		titleBtnLeft = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView
				.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		netErrorLayout = findViewById(R.id.net_error_layout_info_center_course);
		netErrorLayout.setOnClickListener(this);
		loadingLayout  = findViewById(R.id.loading_layout_common);
		initCursorLine();
		initViewPager();
		initTitles();
	}
	/**
	 * 顶部的滑动item
	 */
	private void initCursorLine() {
		// The cursor moves by one third of the screen width per page, to match the three tabs.
		imageView = (ImageView) findViewById(R.id.cursor1);
		offset = ScreenUtils.getScreenWidth(this) / 3;
	}
	/**
	 * Page order here fixes the indexes used by the tab titles and by the cursor offset.
	 */
	private void initViewPager(){
		viewPager = (ViewPager) findViewById(R.id.vp_info_center_course);
		mPages = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		mPage1 = inflater.inflate(R.layout.page_my_course, null);
		mPage2 = inflater.inflate(R.layout.page_my_dyn, null);
		mPage3 = inflater.inflate(R.layout.page_my_chat, null);
		
		mPages.add(mPage1);
		mPages.add(mPage2);
		mPages.add(mPage3);
		viewPager.setAdapter(new IndexViewPagerAdapter(mPages));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		initPage1(mPage1);
		initPage2(mPage2);
		initPage3(mPage3);
	}
	
	/**
	 * Only the first page is wired up. Pulling down reloads both sections from the network, or
	 * shows a toast and ends the refresh at once when offline.
	 */
	private void initPage1(View v) {
		mPullListView = (PullToRefreshListView) v.findViewById(R.id.my_course_list);
		// Pull-up and scroll loading are off, so the empty onPullUpToRefresh is never the path
		// used.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetworkUtil.isConnected(MyActivity.this)){
					getDataFromNet(2);
				}else{
					showToast(getString(R.string.txt_network_error));
					mPullListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {	
			}
		});


		/* 完成PullToRefreshListView ListView的初始化工作 */
		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Anything not of type 1 or a header row takes the course path. That path
				// opens the player only when the course id is not -1.
				MyCourseItem item = (MyCourseItem) mListAdapter.getItem(position);
				// Career rows pass their course id as the career id, serialised to JSON for
				// LPSMyCourseActivity.
				if(item.getCourseType() == 1){
					//企业直通班，跳转到LPSMyCourseActivity
					CareerCourseItem career = new CareerCourseItem();
					career.setCareer_id(item.getCourse_id());
					career.setName(item.getName());
					career.setImg_url(item.getImg_url());
					career.setId(item.getId());
					String careerJson = new Gson().toJson(career);
					Intent intent = new Intent(MyActivity.this,LPSMyCourseActivity.class);
					intent.putExtra("CAREER_JSON", careerJson);
					startActivity(intent);				
				}else if(item.getCourseType() != 0){
					ExcellentCourseItem courseItem = new ExcellentCourseItem();
					courseItem.setCourse_id(item.getCourse_id());
					courseItem.setCourse_name(item.getName());
					courseItem.setImg_url(item.getImg_url());
					if(!(courseItem.getCourse_id() == -1)){
						String courseJson = gson.toJson(courseItem);
						Intent intent = new Intent(MyActivity.this,CoursePlayingActivityVtm.class);
						intent.putExtra("COURSE_JSON", courseJson);
						startActivity(intent);
					}
				}
			}


		});

	}
	private void initPage2(View v) {
	}
	private void initPage3(View v) {
	}
	//顶部title
	private void initTitles() {
		title1 = (TextView) findViewById(R.id.my_course_tab_title);
		title2 = (TextView) findViewById(R.id.my_dyn_tab_title);
		title3 = (TextView) findViewById(R.id.my_chat_tab_title);
		titles = new TextView[3];
		titles[0] = title1;
		titles[1] = title2;
		titles[2] = title3;
		String [] titleArr = res.getStringArray(R.array.my_title);
		int index = 0;
		for(TextView title : titles){
			title.setText(titleArr[index]);
			// Each title carries its own page index, so a tap switches the pager to that page.
			title.setOnClickListener(new MyPagerTitleListener(index));
			index++;
		}
	}
	/**
	 * Recolours every title after 300 ms, then marks the one at position blue. Unselected titles
	 * use the parsed colour list, or plain gray if it could not be loaded. The parse is tried
	 * again on each call while normalColor stays null.
	 */
	private void setHighTitle(final int position){
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(normalColor == null){
					final XmlResourceParser parser;
					try {
						parser = res.getXml(R.drawable.color_order_click);
						normalColor = ColorStateList.createFromXml(res, parser);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				for(TextView titleView : titles){
					if(normalColor != null){
						titleView.setTextColor(normalColor);
					}else{
						titleView.setTextColor(res.getColor(R.color.gray));
					}
				}
				titles[position].setTextColor(res.getColor(R.color.v2_maizi_blue));
			}
		}, 300);
		
	}
	/**
	 * @description:ViewPager的滑动监听器
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Animates the cursor from the old page's slot to the new one. With a 1080-pixel screen
		 * the offset is 360, so a move from page 0 to page 2 translates from 0 to 720. fillAfter
		 * keeps it there, and currIndex is updated so the next move starts from 720.
		 */
		@Override
		public void onPageSelected(int position) {
			Animation animation = new TranslateAnimation(offset* currIndex, offset * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(200);
			imageView.startAnimation(animation);
			setHighTitle(position);
		}
	}
	/**
	 * @description:ViewPagerTitle的监听器
	 *
	 */
	private class MyPagerTitleListener implements View.OnClickListener {
		//页面的索引
		private int index = 0;
		/**
		 * The index fixed here is the pager page that this title selects.
		 */
		public MyPagerTitleListener(int idx){
			index = idx;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			setHighTitle(index);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Reads the stored refresh label. An empty value means none was ever saved, so the current
	 * time is formatted, shown and stored instead.
	 */
	private void setLastUpdateTimeFromCache() {
		String temp = (String) SharedPreferencesUtil.getParam(this, "lastUpdateTime_InfoCenterCourse", "");
		LogUtil.d("BaseActivity", "cache time:" + temp);
		
		if(temp.isEmpty()){
			setLastUpdateTime();
		}else{
			mPullListView.setLastUpdatedLabel(temp);
		}
	}
	/**
	 * Shows the current time as the last refresh label and saves it under the same key that
	 * setLastUpdateTimeFromCache reads.
	 */
	private void setLastUpdateTime() {
		LogUtil.d("BaseActivity", "setLastUpdateTime called");
		String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
		SharedPreferencesUtil.setParam(this, "lastUpdateTime_InfoCenterCourse", text);
	}
}
