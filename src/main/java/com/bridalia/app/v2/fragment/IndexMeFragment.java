/*
 * Shows the user's profile header above a two-page pager. Page 0 is a bundled HTML feed in a
 * WebView. After each page load the fragment passes the account's UUID and id to the page through
 * a JavaScript call. Page 1 is a sectioned course list. That list lives in mListItems: rows from
 * the local DAO, grouped under header items of course type 0, and patched by two network requests
 * that each replace only their own section. List refreshes, delayed navigation from script
 * callbacks and saving all go through mHandler's numbered messages. onAttach must set mContext
 * before onCreateView runs. onResume creates the WebView only once a logged-in account exists, and
 * it adds or removes an empty placeholder on page 0 to match login state.
 */
package com.bridalia.app.v2.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshWebView;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.ActDetailActivity;
import com.bridalia.app.v2.activities.ArtDetailActivity;
import com.bridalia.app.v2.activities.AskDetailActivity;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.activities.FriendProfileActivity;
import com.bridalia.app.v2.activities.LPSMyCourseActivity;
import com.bridalia.app.v2.activities.LoginActivity;
import com.bridalia.app.v2.activities.ProfileDetailActivity;
import com.bridalia.app.v2.activities.SettingActivity;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.adapter.MyCourseListAdapter;
import com.bridalia.app.v2.base.BaseFragment;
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
import com.bridalia.app.v2.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ---------------我的-----------------
 * 1.个人Profile
 * 2.我的动态
 * 3.我的课程
 */
@SuppressLint("HandlerLeak")
public class IndexMeFragment extends BaseFragment implements OnClickListener {
	
	private static final String CURR_TITLE 		= "我的";                              //当前title
	private static final String HTML_DYN 		= "file:///android_asset/www/app/dongtai.html";  //我的动态url
	private static final boolean NEED_LOAD_DB   = true;						           //是否需要从DB加载
	private static final int PAGE 				= 1;                                   //页码
	private static final int PAGE_SIZE 			= 15;                                  //每页的大小
	
	
	protected RequestQueue mQueue;
	private Context mContext;		
	private Resources res;

	private View isNewTips;
	private ViewGroup parent;
	/**
	 * Child count of page 0's main layout right after inflation; onResume treats any child beyond
	 * this count as the appended empty placeholder.
	 */
	private int dftCount;
	
	private View meLayout;
	private ImageView meAvatar;
	private TextView meName;
	
	private ImageView imageView;
	/**
	 * Distance in pixels the cursor image moves per page, set to half the screen width in
	 * initCursorLine; for example a 1080-pixel-wide screen gives 540.
	 */
	private int offset = 0;
	/**
	 * Index of the page the cursor sits under; onPageSelected animates from offset * currIndex and
	 * then updates it.
	 */
	private int currIndex = 0;
	
	/**
	 * Cached color state list for unselected titles, parsed on first use in setHighTitle; it stays
	 * null when parsing fails, so the next call tries again.
	 */
	private ColorStateList normalColor;
	private TextView title1,title2;
	private TextView[] titles;
	
	private ViewPager viewPager;
	private List<View> mPages;                        //页面
	
	//动态
	private PullToRefreshWebView mPullWebView;
	private WebView mWebView;
		
	//课程
	private MyCourseListAdapter mListAdapter;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	/**
	 * Flat list behind the course adapter: header items of course type 0, each followed by its
	 * rows. initData replaces the instance on each rebuild, and the network callbacks edit it in
	 * place.
	 */
	private List<MyCourseItem> mListItems;
	
	private AccountInfo account; 
	private GreenDAOManger daoManger;	
	private MyCourseDao myCourseDao;
	
	/**
	 * True when onResume should push feed data into an existing WebView again; it starts true,
	 * profile clicks set it, and the end of every onResume clears it.
	 */
	private boolean isJumpToLogin = true;
	private boolean jumpToLogin = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("BaseFragment", "ProfileFragment onCreateView called!");
		root = inflater.inflate(R.layout.fragment_index_me, container, false);
		// Volley queue used by both course requests and handed to the list adapter; mContext must
		// already be set by onAttach.
		mQueue = Volley.newRequestQueue(mContext);
		res = getResources();
		daoManger = new GreenDAOManger(mContext);
		myCourseDao = daoManger.getDaoSession().getMyCourseDao();
		account = AccountUtil.getLoginedAccount(mContext);
		//延时加载课程列表
		mHandler.sendEmptyMessageDelayed(4, 350);
		super.init();
		initSystemBar();
		return root;
	}
	
	/**
	 * Shows the new-message marker for any positive count; otherwise INVISIBLE hides it while
	 * keeping its layout space.
	 */
	public void refreshIsNewTips(int count){
		if (count > 0 ){
			isNewTips.setVisibility(View.VISIBLE);
		} else {
			isNewTips.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initAccountInfo(){
		if (this.account != null){
			LogUtil.d("BaseFragment", "account,id:" + account.getUser_id());
			this.meName.setText(account.getNickname());
			try {
				// The same default avatar is both the placeholder and the error image for the
				// Volley request; only an exception thrown while building or issuing the request
				// falls back to the other default avatar below.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						meAvatar, R.drawable.dft_avatar_teacher, R.drawable.dft_avatar_teacher);
				RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(account.getAvatar()), listener);
			} catch (Exception e) {
				LogUtil.e("Volley", "Volley加载图片失败");
				meAvatar.setImageResource(R.drawable.dft_avatar_msg);
				e.printStackTrace();
			} 
		} else {
			this.meName.setText("您还没有登录");
			meAvatar.setImageResource(R.drawable.dft_avatar_msg);
		}
	}
	
	/**
	 * 沉浸式状态栏
	 */
	private void initSystemBar(){
		// On API 19 and above the status bar becomes translucent, so the title bar grows by the
		// status-bar height and is padded by it to keep its content below. For example, a
		// 144-pixel bar with a 75-pixel status bar becomes 219 pixels tall with 75 pixels of top
		// padding.
		if (Build.VERSION.SDK_INT >= 19) {
			ScreenUtils.setTranslucentStatus(true, getActivity());
			ViewGroup.LayoutParams lp = titlebarView.getLayoutParams();
			int height = getResources().getDimensionPixelSize(R.dimen.theme_titlebar_height);
			int top = ScreenUtils.getStatusHeight(this.mContext);
			lp.height = height + top;
			titlebarView.setPadding(0, top, 0, 0);
		}
	}

	@Override
	protected void initComponent() {
		this.netErrorLayout = root.findViewById(R.id.net_error_layout_index_teacher);
		this.netErrorLayout.setOnClickListener(this);
		isNewTips = root.findViewById(R.id.tab_have_new_msg_tips);
		isNewTips.setVisibility(View.INVISIBLE);
		meLayout = root.findViewById(R.id.me_profile_layout);  //个人资料布局
		meAvatar = (ImageView) root.findViewById(R.id.me_avatar);
		meName = (TextView) root.findViewById(R.id.me_name);
		meLayout.setOnClickListener(this);
		// initCursorLine must run before initViewPager, because the page listener reads offset and
		// imageView.
		initCursorLine();   //加载滚动轴
		initViewPager();    //加载viewpager，同时子页面加载数据
		initTitles();       //加载标题
	}
	
	private void initCursorLine(){
		imageView = (ImageView)root.findViewById(R.id.cursor1);
		this.offset = ScreenUtils.getScreenWidth(mContext) / 2;  //2表示页面数量   
	}
	
	
	private void initViewPager(){
		this.viewPager = (ViewPager)root.findViewById(R.id.vp_info_center_course);
		this.mPages = new ArrayList<View>();
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View mPage1 = inflater.inflate(R.layout.page_my_dyn, null);
		View mPage2 = inflater.inflate(R.layout.page_my_course, null);
		
		this.mPages.add(mPage1);  //我的动态
		this.mPages.add(mPage2);  //我的课程
		
		this.viewPager.setAdapter(new IndexViewPagerAdapter(this.mPages));
		// Only the page views are created here. Page 0's WebView is built later in onResume once a
		// logged-in account exists, and page 1's list gets its adapter from handler message 4.
		this.viewPager.setCurrentItem(0);
		this.viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		initPage1(mPage1);
		initPage2(mPage2);
	}
	
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView(){
		// Pulling down on the feed reloads the bundled page; the end of that load, not the pull
		// itself, triggers the data call in onPageFinished.
		this.mPullWebView = (PullToRefreshWebView)mPages.get(0).findViewById(R.id.pull_webview);
		this.mPullWebView.setOnRefreshListener(new OnRefreshListener<WebView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
						loadUrl();
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
						// do nothing
					}
				});
		this.mWebView = mPullWebView.getRefreshableView();
		this.mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Every finished load, first or refreshed, ends the pull indicator and calls
				// loadData to pass the page the account's UUID and id.
				mPullWebView.onPullDownRefreshComplete();
				loadData();
			}
		});
		
		//为WebView注册长按监听事件
		  mWebView.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// Returning true marks every long press as handled, so the WebView's own
				// long-press handling does not run.
				return true;   //屏蔽WebView所有的长按事件
			}});
		
		WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);     //不允许用户进行缩放操作
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.mWebView.loadUrl(HTML_DYN);
		// Exposes this fragment's @JavascriptInterface methods, jumpFriendProfile and
		// jumpDynDetail, to page script under the name JavaScriptInterface.
		this.mWebView.addJavascriptInterface(this, "JavaScriptInterface");
	}
	
	/**
	 * webview.js回调,当是好友动态，跳转到好友个人中心
	 * 当是自己时不跳转
	 * @param userId
	 */
	@JavascriptInterface
	public void jumpFriendProfile(final long userId){
		LogUtil.d("BaseFragment", "跳转好友个人中心,id:" + userId);
		// Page script calls this on a WebView worker thread, so the activity start is posted
		// through mHandler. With a null account any id opens the friend page; the user's own id is
		// ignored.
		if (account ==  null ||  account.getUser_id() != userId){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
						Intent intent = new Intent(mContext, FriendProfileActivity.class);
						intent.putExtra("TARGET_ID", userId);
						mContext.startActivity(intent);
				}
			}, 100);
		}
	}
	
	/**
	 * 点击动态，跳转到动态详情
	 * @param id     xid 或feedid
	 * @param type
	 */
	@JavascriptInterface
	public void jumpDynDetail(final long id, final int type){
			// Posted through mHandler for the same threading reason as jumpFriendProfile; id and
			// type go unchanged to jumpToDetail.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					jumpToDetail(id, type);
				}
			}, 100);
	}
	
	/**
	 * @param id
	 * @param type
	 * 爱思考：1，优文：2，促活：3，课程：4
	 */
	private void jumpToDetail(long id, int type){
		// The type value indexes this array directly, so it is expected in 1 to 4; slot 0 is null
		// so the indexes line up with types 1 to 4.
		Class<?>[] cls = {null, AskDetailActivity.class, ArtDetailActivity.class,
				ActDetailActivity.class, CoursePlayingActivityVtm.class};
		Intent detailIntent = new Intent(mContext, cls[type]);
		// Type 4 opens the course player with a minimal course JSON that holds only the id and an
		// empty name, and returns before detailIntent is used.
		if (type == 4){     //精彩推荐
			ExcellentCourseItem course = new ExcellentCourseItem();
			course.setCourse_id(id);
			course.setCourse_name("");
			Intent intent = new Intent(mContext, CoursePlayingActivityVtm.class);
			intent.putExtra("COURSE_JSON", new Gson().toJson(course));
			mContext.startActivity(intent);
			return;
		} else if (type > 0 && type < 4){
			// Types 1 to 3 pass the id as a string extra; for example jumpToDetail(123, 2) opens
			// ArtDetailActivity with TARGET_ID "123".
			detailIntent.putExtra("TARGET_ID", String.valueOf(id));  //爱思考和短文传id过去
		}
		mContext.startActivity(detailIntent);
	}
	
	
	/**
	 * 加载动态完成后更新下时间
	 */
	private void setLastUpdateTimeForWeb(){
		// Stamps the feed's pull header with the current time after each data call; unlike the
		// course list's label, this one is not saved.
		String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		this.mPullWebView.setLastUpdatedLabel(text);
	}
	
	
	//下拉刷新
	private void loadUrl() {
		// A fresh load makes onPageFinished fire again, which sends the account data to the page
		// again.
		mWebView.loadUrl(HTML_DYN);
	}

	
	// 页面完成加载调用
	private void loadData(){
		//javascript:loading(accessToken, UserId, 1, 15);
		String uuid;
		if (this.account != null){
			uuid = this.account.getUUID();
			long userId = this.account.getUser_id();
			// Calls the page's loading function with the UUID quoted as a string, then the user
			// id, page 1 and page size 15 as numbers. For example UUID abc and id 42 give
			// javascript:loading('abc',42,1,15);. With no account nothing is sent, but the time
			// label still updates.
			mWebView.loadUrl("javascript:loading('"+ uuid +"',"+ userId +",1,15);");
		} 
		setLastUpdateTimeForWeb();
	}
	
	private void initPage1(View v){
		parent = (ViewGroup) v.findViewById(R.id.main_layout);
		dftCount = parent.getChildCount();
	}
	

	
	private void initPage2(View v){
		this.mPullListView = (PullToRefreshListView) v.findViewById(R.id.my_course_list);
		this.mPullListView.setPullLoadEnabled(false);   //不允许向下滑动
		this.mPullListView.setScrollLoadEnabled(false); //不允许向上滑动
		this.mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down rebuilds the list from the database and also from the network when a
				// section is missing.
				initData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//no pull up
			}
		});
		this.mListView = mPullListView.getRefreshableView();
		this.mListView.setDividerHeight(0);           //单元格之间的间距
		this.mListView.setDivider(null);              //去掉按下和滚动时的边界
		this.mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header items have course type 0 and ignore clicks; type 1 opens the career
				// course screen, and every other type opens the course player.
				MyCourseItem item = (MyCourseItem) mListAdapter.getItem(position);
				if (item.getCourseType() != 0){
					if (item.getCourseType() == 1){
						// The career item is rebuilt from the row's fields and passed as JSON,
						// with course_id carried as career_id.
						CareerCourseItem career = new CareerCourseItem();
						career.setCareer_id(item.getCourse_id());
						career.setName(item.getName());
						career.setImg_url(item.getImg_url());
						career.setId(item.getId());
						String careerJson = new Gson().toJson(career);
						Intent intent = new Intent(mContext, LPSMyCourseActivity.class);
						intent.putExtra("CAREER_JSON", careerJson);
						mContext.startActivity(intent);
					} else {
						ExcellentCourseItem courseItem = new ExcellentCourseItem();
						courseItem.setCourse_id(item.getCourse_id());
						courseItem.setCourse_name(item.getName());
						courseItem.setImg_url(item.getImg_url());
						// A course id of -1 opens nothing.
						if (courseItem.getCourse_id() != -1){
							String courseJson = new Gson().toJson(courseItem);
							Intent intent = new Intent(mContext, CoursePlayingActivityVtm.class);
							intent.putExtra("COURSE_JSON", courseJson);
							mContext.startActivity(intent);
						}
					}
				}
			}
		});
	}
	

	private void initTitles(){
		this.title1 = (TextView) root.findViewById(R.id.my_dyn_tab_title);
		this.title2 = (TextView) root.findViewById(R.id.my_course_tab_title);
		this.titles = new TextView[2];
		titles[0] = title1;
		titles[1] = title2;
		// The string array gives the two tab labels in page order and must have at least two
		// entries; each title's listener keeps its own index.
		String[] titleArr = res.getStringArray(R.array.my_title);
		int c = 0;
		for (TextView t:titles){
			t.setText(titleArr[c]);
			t.setOnClickListener(new MyPagerTitleListener(c));
			c++;
		}
	}
	
	
	private void setHighTitle(final int position){
		// Runs 300 ms later on the handler. It resets every title to the normal color, or to gray
		// when the XML color list could not be parsed, and then colors the chosen title blue.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (normalColor == null){
					XmlResourceParser xrp1;
					try {
						// Parsed only once; later calls reuse normalColor.
						xrp1 = res.getXml(R.drawable.color_order_click);
						normalColor = ColorStateList.createFromXml(res, xrp1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			      for(TextView tv:titles){   //恢复到原来的颜色
			    	  if (normalColor != null){
			    		  tv.setTextColor(normalColor);
			    	  } else {
					      tv.setTextColor(res.getColor(R.color.gray));
			    	  }
			      }
			      titles[position].setTextColor(res.getColor(R.color.v2_maizi_blue));
				
			}
		}, 300);
	}
	
	

	private class MyPagerTitleListener implements OnClickListener{
		private int index = 0;
		
		public MyPagerTitleListener(int idx){
			this.index = idx;
		}

		@Override
		public void onClick(View v) {
			// Tapping a title also fires onPageSelected when the page actually changes, so
			// setHighTitle can be queued twice; both calls paint the same result.
			viewPager.setCurrentItem(index);
			setHighTitle(index);
		}
		
	}
	
	
	public class MyOnPageChangeListener implements OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Slides the cursor from the old page's x to the new page's x; with offset 540, moving
			// from page 0 to page 1 animates from 0 to 540. currIndex is updated only after the
			// animation is built, because the start x uses the old index.
			Animation animation = new TranslateAnimation(offset * currIndex, offset * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);   //true 表示图片停在动画结束位子
			animation.setDuration(200);
			imageView.startAnimation(animation);
			setHighTitle(position);    //恢复到原来的颜色
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_profile_layout:
			Intent accountIntent ;
			// Both branches set isJumpToLogin, so the next onResume, after login or profile
			// editing, refreshes the feed data.
			if (this.account == null){
				isJumpToLogin = true;
				accountIntent = new Intent(mContext, LoginActivity.class);
			} else {
				isJumpToLogin = true;
				accountIntent = new Intent(mContext, ProfileDetailActivity.class);
			}
			mContext.startActivity(accountIntent);
			break;
		// initTitlebar wires the title bar's right button to this listener.
		case R.id.titlebtn_right_fg:
			mContext.startActivity(new Intent(mContext, SettingActivity.class));
			break;
		default:
			break;
		}
	}
	
	
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden == true){
			Log.d("BaseFragment", "ProfileFragment hidden");
		} else {
			Log.d("BaseFragment", "ProfileFragment display");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here for onCreateView and every later call that needs a context.
		this.mContext = activity;
		Log.d("BaseFragment", "ProfileFragment____onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BaseFragment", "ProfileFragment____onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("BaseFragment", "ProfileFragment____onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("BaseFragment", "ProfileFragment____onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("BaseFragment", "ProfileFragment____onResume");
		// The account is read again on each resume, so a login or logout made in another screen
		// shows up here.
		this.account = AccountUtil.getLoginedAccount(mContext); //重新获取登录账号
		initAccountInfo();
		if (this.account != null){
			// The WebView is created on the first resume that has an account. After that, data is
			// sent again only following a profile or login click, not on every resume.
			if (isJumpToLogin == true || mWebView == null){
				if (mWebView == null){
					initWebView();
				} else {
					loadData();
				}
			}
			// Logged in: remove the trailing placeholder child if one was added earlier.
			if (parent.getChildCount() > dftCount){
				//移除空白页面
				parent.removeViewAt(parent.getChildCount() - 1);
			}
		} else {
			// Logged out: add the empty placeholder only when none is present, so repeated resumes
			// do not stack it.
			if (parent.getChildCount() == dftCount){
				displayEmptyLayout(parent, R.drawable.empty_dyn, "请先登录");
			}
		}
		// Cleared last so the checks above still see the value set by onClick.
		isJumpToLogin = false;   //最后设置为false
		
		LogUtil.d("Push/Debug", "tab onResume");
		// The pending push-message count is read from shared preferences, with 0 as the default.
		int count = (Integer) SharedPreferencesUtil.getParam(mContext, "KEY_PUSH_MSG_COUNT", 0);
		refreshIsNewTips(count);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("BaseFragment", "ProfileFragment____onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("BaseFragment", "ProfileFragment____onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("BaseFragment", "ProfileFragment____onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("BaseFragment", "ProfileFragment____onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("BaseFragment", "ProfileFragment____onDetach");
	}


	@Override
	protected void initTitlebar() {
		titlebarView = root.findViewById(R.id.titlebar_fg_profile);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_fg);
		titleBtnRight = (ImageView) titlebarView.findViewById(R.id.titlebtn_right_fg);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_fg);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnRight.setOnClickListener(this);
	}
	
	private void initData(){
		LogUtil.d("BaseFragment","初始化数据");
		// A new list instance each time; the adapter receives it through message 4 or through
		// message 1's notifyDataSetChanged(mListItems).
		mListItems = new ArrayList<MyCourseItem>(0);
		LogUtil.d("BaseFragment","1从数据库中加载数据");
		boolean isNeedFromNet = getDataFromDB();
		if (isNeedFromNet){
			if (NetworkUtil.isConnected(mContext)){
				// Each network callback sends message 2 on success; with a logged-in account two
				// requests run, so it can arrive twice.
				getDataFromNet(2);    //开启子线程
			} else {
				mListener.showToast(getString(R.string.txt_network_error));
			}
		} else {
			// Everything came from the database, so message 1 only refreshes the adapter. It is
			// queued, so when initData runs inside message 4 the adapter is created before message
			// 1 is handled.
			mHandler.sendEmptyMessage(1);
		}
	}
	
	//是否需要从网络获取数据
	private boolean getDataFromDB(){
		// Appends up to three sections in this order: career (type 1, logged-in only), browsed
		// (type 5, any user) and recommended (type 4), each preceded by a type-0 header. Returns
		// true when a logged-in user has no career rows or when there are no recommended rows. For
		// example, 3 career rows, no browsed rows and 5 recommended rows give 10 items and false.
		boolean isNeedFromNet = false;
		LogUtil.d("BaseFragment","1.从数据库中加载数据");
		// uid stays 0 without an account, so the recommended query then matches rows stored with
		// relation id 0.
		long uid = 0;
		List<MyCourseItem> mcdQuery;
		if (this.account != null){
			uid = this.account.getUser_id();
			mcdQuery = myCourseDao.queryRaw("where T.'COURSE_TYPE' = 1 and T.'RELATION_ID' = " +  uid);
			if (mcdQuery.size() > 0){
				MyCourseItem mci = new MyCourseItem();
				mci.setName("企业直通班");
				mci.setCourseType(0);
				mListItems.add(mci);
				mListItems.addAll(mcdQuery);
			} else {
				isNeedFromNet = true;
			}
		}
		// Browsed rows are not filtered by user and never force a network fetch.
		mcdQuery = myCourseDao.queryRaw("where T.'COURSE_TYPE' = 5");
		if (mcdQuery.size() > 0){
			MyCourseItem mci = new MyCourseItem();
			mci.setName("浏览过的");
			mci.setCourseType(0);
			mListItems.add(mci);
			mListItems.addAll(mcdQuery);
		}
		mcdQuery = myCourseDao.queryRaw("where T.'COURSE_TYPE' = 4 and T.'RELATION_ID' = " +  uid);
		if (mcdQuery.size() > 0){
			MyCourseItem mci = new MyCourseItem();
			mci.setName("精彩推荐");
			mci.setCourseType(0);
			mListItems.add(mci);
			mListItems.addAll(mcdQuery);
		} else {
			isNeedFromNet = true;
		}
		LogUtil.d("BaseFragment","数据库中记录数:"+mListItems.size());
		return isNeedFromNet;
	}
	
	/**
	 * 企业直通班 1
	 * 精彩推荐 4
	 */
	private void delListItemByTitle(int type){
		// The career section always starts at index 0 and the recommended section always ends the
		// list, so each type is removed from its own end. Type 1 drops the header and the type-1
		// rows after it; type 4 drops trailing type-4 rows and then the header before them.
		if (mListItems.size() == 0){
			return;
		}
		if (type == 1){
			//LPS  --1.清除 -- 2.重新加载
			if (mListItems.get(0).getName() == "企业直通班"){    //去掉标题
				mListItems.remove(0);
				while(mListItems.size() > 0 && mListItems.get(0).getCourseType() == 1){
					mListItems.remove(0);
				}
			}
		} else if (type == 4){
			while(mListItems.size() > 0 && mListItems.get(mListItems.size() - 1).getCourseType() == 4){
				mListItems.remove(mListItems.remove(mListItems.size() - 1));
			}
			if (mListItems.get(mListItems.size() - 1).getName() == "精彩推荐"){    //去掉标题
				mListItems.remove(mListItems.size() - 1);
			}
		}
	}
	
	//LPS
	private void getCareerDataFromNet(final int what){
		Map<String, Object> qparams = new HashMap<String, Object>();
		qparams.put("client", "android");
		if (account != null){
			qparams.put("UUID", account.getUUID());
			qparams.put("userId", account.getUser_id());
		}
		// The endpoint and this map build the request URL; without an account only client is sent.
		String url = VolleyUtil.getAbsolutUrl("https://api.learnhub.example/v3/getMyCareer/", qparams);
		StringRequest stringRequest = new StringRequest(url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						Gson gson = new Gson();
						ResponseMyCareerEntity re = gson.fromJson(response, ResponseMyCareerEntity.class);
						if (re.isSuccess()) {
							// Replaces only the career section. The old section is removed, a
							// header goes to index 0 when rows came back, and the rows follow from
							// index 1, ahead of the browsed and recommended sections. For example,
							// [browsed header, b1] plus two rows becomes [career header, c1, c2,
							// browsed header, b1].
							delListItemByTitle(1);     //清除记录
							List<MyCourseItem> careerList = re.getData().getList();
							if (careerList.size() > 0){
								MyCourseItem mci = new MyCourseItem();
								mci.setName("企业直通班");
								mci.setCourseType(0);
								mListItems.add(0, mci);   //首先添加标题
							}
							for (MyCourseItem item:careerList){
								// Rows are tagged type 1, so click handling, removal and the save
								// in message 6 treat them as career rows.
								item.setCourseType(1);
							}
							mListItems.addAll(1, careerList);
							// Success sends the caller's message code; a parse failure, an
							// unsuccessful response or a network error sends 5.
							mHandler.sendEmptyMessage(what);
						} else {
							//显示错误信息
							mHandler.sendEmptyMessage(5);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("BaseFragment", "Json 解析失败,response:" + response);
						mHandler.sendEmptyMessage(5);
					} 
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("BaseFragment", error.getMessage(), error);
					mHandler.sendEmptyMessage(5);
				}
			});
		mQueue.add(stringRequest);
	}
	
	
	private void getHotDataFromNet(final int what){
		Map<String, Object> qparams = new HashMap<String, Object>();
		qparams.put("client", "android");
		if (account != null){
			qparams.put("UUID", account.getUUID());
			qparams.put("userId", account.getUser_id());
		}
		String url = VolleyUtil.getAbsolutUrl("https://api.learnhub.example/v3/getExcellentRecom/", qparams);
		StringRequest stringRequest = new StringRequest(url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						Gson gson = new Gson();
						ResponseExcellentRecomEntity re = gson.fromJson(response, ResponseExcellentRecomEntity.class);
						if (re.isSuccess()) {
							// Replaces only the tail section. Old recommended rows and their
							// header are removed, then a header and the new rows tagged type 4 are
							// appended. The header is added even when the returned list is empty.
							delListItemByTitle(4);     //清除记录
							MyCourseItem mci = new MyCourseItem();
							mci.setName("精彩推荐");
							mci.setCourseType(0);
							mListItems.add(mci); //后面添加标题不会影响
							List<MyCourseItem> l = re.getData().getList();
							for (MyCourseItem item:l){
								item.setCourseType(4);
							}
							mListItems.addAll(l);
							mHandler.sendEmptyMessage(what);
						} else {
							//显示错误信息
							mHandler.sendEmptyMessage(5);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("BaseFragment", "Json 解析失败,response:" + response);
						mHandler.sendEmptyMessage(5);
					} 
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("BaseFragment", error.getMessage(), error);
					mHandler.sendEmptyMessage(5);
				}
			});
		mQueue.add(stringRequest);
	}
	
	/**
	 * 从网络获取数据
	 */
	private void getDataFromNet(int what){
		// The career request needs an account; the recommended request always runs. Both are
		// asynchronous and may finish in either order, and Volley delivers each response on the
		// main thread, where it edits mListItems.
		if (account != null){
			getCareerDataFromNet(what);
		}
		getHotDataFromNet(what);
	}
	
	/**
	 * Message codes: 1 refreshes the adapter, 2 marks network success, 4 does the first load, 5
	 * reports a load failure, 6 saves to the database. Created without a looper argument, so it
	 * runs on the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case 1:    //刷新List
				mListAdapter.notifyDataSetChanged(mListItems);
				mPullListView.onPullDownRefreshComplete();
				setLastUpdateTime();
				break;
			case 2:
				// Queues message 1 to refresh and message 6 after 400 ms to save.
				mPullListView.onPullDownRefreshComplete();
				setLastUpdateTime();
				mHandler.sendEmptyMessage(1);   //刷新List
				mHandler.sendEmptyMessageDelayed(6, 400);  //保存到数据库中
				break;
			case 4:    //从缓存中加载
				// Shows the saved update time first, then builds the adapter on the list that
				// initData has just produced.
				setLastUpdateTimeFromCache();  
				initData();
				mListAdapter = new MyCourseListAdapter(mContext, mQueue,mListItems);
				mListView.setAdapter(mListAdapter);
				break;
			case 5:
			    // On failure the current list stays in place; only the pull indicator stops.
			    mListener.showTopTip(true, "数据加载失败", true);
				mPullListView.onPullDownRefreshComplete();
				break;
			case 6:       //保存到数据库中
				LogUtil.d("BaseFragment", "保存到数据库,size:"+ mListItems.size());
				// Career rows are saved only for a logged-in user; without an account, recommended
				// rows are saved under uid 0, which matches the query in getDataFromDB.
				long uid = 0;
				if (account != null){
					uid = account.getUser_id();
					myCourseDao.coverList(mListItems, 1, uid);    //建立事务来覆盖
				}
				myCourseDao.coverList(mListItems, 4, uid);
				break;
			}
		}
	};
	
	private void setLastUpdateTimeFromCache(){
		String temp = (String) SharedPreferencesUtil.getParam(mContext, "lastUpdateTime_InfoCenterCourse", "");
		LogUtil.d("BaseFragment", "cache time:"+temp);
		// An empty stored value means no time has been saved yet, so the current time is stamped
		// and stored instead.
		if (temp.isEmpty()){
			setLastUpdateTime();
		} else {
			mPullListView.setLastUpdatedLabel(temp);
		}
	}
	
	/**
	 * 设置最新更新时间
	 */
	private void setLastUpdateTime(){
		LogUtil.d("BaseFragment","setLastUpdateTime called");
		String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
		// Saved so that the next launch shows it through setLastUpdateTimeFromCache.
		SharedPreferencesUtil.setParam(mContext, "lastUpdateTime_InfoCenterCourse", text);
	}

}
