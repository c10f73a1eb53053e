/*
 * Shows the signed-in user's profile header above a two-tab pager: tab 0 lists paged activity
 * posts, tab 1 lists courses (a teacher's friends' courses, or for other users employer-track
 * classes, browsing history and recommendations). Data arrives through xUtils and Volley requests
 * plus a greenDAO query; course results are funnelled through mHandler so list binding and
 * refresh-indicator cleanup happen in one place. onScroll turns the active list's scroll offset
 * into a translation of the shared header, and page switches animate that header to match the
 * newly selected list. onResume decides whether to load, reload or clear data from the current
 * login state and stored push counters.
 */
package com.bridalia.app.v2.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.R;
import com.bridalia.app.common.NotificationService;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.activities.LPSMyCourseActivity;
import com.bridalia.app.v2.activities.ProfileDetailActivity;
import com.bridalia.app.v2.activities.V3IndexActivity;
import com.bridalia.app.v2.activities.V4SettingActivity;
import com.bridalia.app.v2.adapter.FriendsCourseListAdapter;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.adapter.MyCourseListNewAdapter;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.dao.MyCourseDao;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.entity.response.ResponseDynamicEntity;
import com.bridalia.app.v2.entity.response.ResponseExcellentRecomEntity;
import com.bridalia.app.v2.entity.response.ResponseMyCareerEntity;
import com.bridalia.app.v2.entity.response.ResponseSimpleCourseEntity;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.adapter.DynamicListAdapter;
import com.bridalia.app.v3.entity.DynamicItem;
import com.bridalia.app.v3.entity.FriendCourseItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的
 */
public class IndexMeFragmentNew extends BaseFragment implements OnClickListener, OnScrollListener {
	
	/**
	 * Header shared by both pages; slid up by onScroll and animMainHeaderLayout, never wider than
	 * -minHeight.
	 */
	private ViewGroup mainHeader;
	/**
	 * Loading header shown during first-page and course pull-down loads; every completion and
	 * error path sets it back to GONE.
	 */
	private View headerLayout;		//下拉加载布局
    private Context mContext;
	/**
	 * Volley queue created per view in onCreateView; used by the career and recommendation
	 * requests.
	 */
	protected RequestQueue mQueue;
	private Resources res;
	
	//vars
	private int currPage = 1;
	/**
	 * isMoveAble1/2 record whether the activity list or course list has more than MIN_DYN_COUNT
	 * rows and may therefore push the header up; isFirst stays true until the first onResume
	 * finishes.
	 */
	private boolean isMoveAble1 = false, isMoveAble2 = false, isFirst = true;
	/**
	 * Set when a logged-out user taps the profile, so the next onResume with an account loads the
	 * lists that logout had emptied.
	 */
	private boolean isJumpToLogin = false;
	
	/**
	 * A list with this many rows or fewer keeps the header fully shown; six or more rows let
	 * scrolling collapse it.
	 */
	private static final int MIN_DYN_COUNT = 5;		//超过5条记录时容许滚动
	private static final long ANIM_DURATION = 160;
	/**
	 * Rows per activity page sent to the server; currPage is the 1-based page index.
	 */
	private static final int PAGE_SIZE = 15;
	
	//Views
	private View meLayout;
	/**
	 * Large avatar with its role mark, and the small role mark beside the title-bar avatar.
	 */
	private ImageView meAvatar, avatarMark, avatarMarkTitle;
	private TextView meName;
	/**
	 * Shown when the stored pushed-message count is positive.
	 */
	private View isNewTips;		//消息图标标记
	private TextView dynBadge;	//动态条数
	
	//titlebar
	private CircleImageView titleImgLeft;
	private ViewGroup titleAvatarLayout;
	
	//tab views
	private ImageView imageView;				//动画图片
	/**
	 * Both tab labels indexed by page position, used to recolour the selected tab.
	 */
	private TextView[] titles;
	private TextView title1, title2;
	/**
	 * Half the screen width in pixels; the cursor image moves offset * pageIndex, e.g. 540 px for
	 * page 1 on a 1080 px screen.
	 */
	private int offset = 0;//动画图片偏移量
	/**
	 * Index of the selected pager page; decides which list onScroll, animMainHeaderLayout and
	 * getScrollY use.
	 */
	private int currPageIndex = 0;//当前页卡编号
	private static final String CURR_TITLE = "我的";
	
	//viewpager
	private ViewPager viewPager;				//页卡内容
	private List<View> mPages;
	
	/**
	 * Network-error overlays for each page and the logged-out overlay, which lives only in page 1.
	 */
	private View errorPage1, errorPage2, unLoginPage;
	
	/**
	 * Second title-bar text holding the nickname; it slides in while the title avatar is shown.
	 */
	private TextView mTitleTxtCenter;
	
	//动态变量
	private DynamicListAdapter mAdapter1;
	private PullToRefreshListView mPullListView1;
	private ListView mListView1;
	/**
	 * Activity rows; cleared only on a non-empty first page or on logout, otherwise appended page
	 * by page.
	 */
	private List<DynamicItem> mItems1;
	
	//课程变量
	private MyCourseListNewAdapter mAdapter2;
	private PullToRefreshListView mPullListView2;
	/**
	 * Current login, re-read in onCreateView and each onResume; null means logged out, and type 0
	 * takes the teacher course path.
	 */
	private AccountInfo account;
	private ListView mListView2;
	/**
	 * Course rows built as career items first, then browsing history, then recommendations.
	 */
	private List<MyCourseItem> mItems2;	
	
	//教师类型
	private FriendsCourseListAdapter mAdapter3;
	/**
	 * Teacher path rows; getTeacherCourse replaces the reference with each server list.
	 */
	private List<FriendCourseItem> mItems3;
	
	private GreenDAOManger daoManger;
	private MyCourseDao myCourseDao;
	
	/**
	 * Lazily parsed colour state list for unselected tab labels; null falls back to plain gray.
	 */
	private ColorStateList normalColor;		//textView默认颜色
	
	/**
	 * Message codes: 1 binds or refreshes the course adapter, 2 ends the refresh and then posts 1,
	 * 4 runs the first load of both tabs, 5 shows a failure tip. The handler runs on the thread
	 * that created the fragment.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				// Binds the adapter on first use and recomputes whether the course list may
				// collapse the header.
				case 1://刷新课程列表
					if(mAdapter2 == null){
						mAdapter2 = new MyCourseListNewAdapter(mContext, mItems2);
						mListView2.setAdapter(mAdapter2);
					}else{
						mAdapter2.notifyDataSetChanged(mItems2);
					}
					mPullListView2.onPullDownRefreshComplete();
					headerLayout.setVisibility(View.GONE);
					if(mItems2.size() <= MIN_DYN_COUNT){
						isMoveAble2 = false;
					}else{
						isMoveAble2 = true;
					}
					break;
				// getDataFromNet(2) makes both course requests post 2, so this runs once per
				// finished request and each time re-posts 1 to redraw the merged list.
				case 2:
					mPullListView2.onPullDownRefreshComplete();
					headerLayout.setVisibility(View.GONE);
					sendEmptyMessage(1);
					break;
				case 4://首次加载数据
					initDynamicData();
					initCourseData();
					break;
				case 5://发生错误
					// Posted by either course request on a parse failure, an unsuccessful response
					// or a network error.
					mListener.showTopTip(true, "数据加载失败", true);
					mPullListView2.onPullDownRefreshComplete();
					headerLayout.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for building views, requests and the database manager in onCreateView.
        mContext = activity;
        LogUtil.d("BaseFragment", "ProfileFragment____onAttach");
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Opens a greenDAO session and the course DAO used by getDataFromDB before init() builds
		// the views, since loading may start right after.
		root = inflater.inflate(R.layout.fragment_index_me_new, container, false);
		mQueue = Volley.newRequestQueue(mContext);
		res = mContext.getResources();
		daoManger = new GreenDAOManger(mContext);
		myCourseDao = daoManger.getDaoSession().getMyCourseDao();
		account = AccountUtil.getLoginedAccount(mContext);
		init();
		initSystemBar();
		return root;
	}

	/**
	 * True while animMainHeaderLayout runs its header animation; onScroll does nothing then, so
	 * the two never move the header at once.
	 */
	private boolean isTransing = false;
	@Override
	public void onResume(){
		super.onResume();
		LogUtil.d("BaseFragment", "ProfileFragment____onResume");
        // Re-reads the account each time the page returns, so logging in or out elsewhere takes
        // effect here.
        account = AccountUtil.getLoginedAccount(mContext);
        initAccountInfo();
        if(account != null){
        	//每次登录后都初始化数据
        	if(isJumpToLogin && (mItems1 == null || mItems1.size() == 0)){
        		// Only after a login jump and with no activity rows yet, so returning normally
        		// does not reload.
        		initDynamicData();
            	initCourseData();
            }
        	unLoginPage.setVisibility(View.GONE);
        }else{
        	// Logged out: the header slides back to 0, the course tab reloads with recommendations
        	// only (account is null, so no career request), and the activity and teacher lists are
        	// emptied.
        	ObjectAnimator anim = ObjectAnimator.ofFloat(mainHeader, "translationY",
	    			new float[]{ mainHeader.getTranslationY(), 0 });
			anim.setDuration(ANIM_DURATION);
			anim.start();
        	// Skipped on the first resume because autoRefreshDyn posts message 4 for that.
        	if(!isFirst){
        		initCourseData();
        	}
        	unLoginPage.setVisibility(View.VISIBLE);
        	currPage = 1;
        	if(mItems1 != null && mItems1.size() > 0){
    			mItems1.clear();
    		}
        	if(mAdapter1 != null){
        		mAdapter1.notifyDataSetChanged(mItems1);
        	}
        	if(mItems3 != null && mItems3.size() > 0){
        		mItems3.clear();
        	}
        	if(mAdapter3 != null){
        		mAdapter3.notifyDataSetChanged(mItems3);
        	}
        }
        LogUtil.d("Push/Debug", "tab onResume");
        // Push counters kept in shared preferences; the activity counter is reset to 0 by
        // clearNotification.
        int count = (Integer)SharedPreferencesUtil.getParam(mContext, "KEY_PUSH_MSG_COUNT", 0);
        int dynCount = (Integer)SharedPreferencesUtil.getParam(mContext, "KEY_PUSH_DYN_COUNT", 0);
        //显示或隐藏小图标
        refreshIsNewTips(count, dynCount);
        //有新动态时自动加载
        autoRefreshDyn(dynCount);
        //修改状态参数
        isFirst = false;
        isJumpToLogin = false;
	}
	
	/**
	 * 首次显示时加载数据，之后在动态页有新动态时刷新
	 * @param dynCount
	 */
	public void autoRefreshDyn(int dynCount){
		// autoRefreshDyn is called before onResume clears isFirst, so the first resume schedules
		// message 4 after 400 ms; later ones refresh only when tab 0 is showing and there are
		// pushed activity items.
		if(isFirst){
			mHandler.sendEmptyMessageDelayed(4, 400);
		}else if(currPageIndex == 0 && dynCount > 0 && !isFirst){
			// Starts a pull-down refresh on the activity list so the new items are fetched.
			mPullListView1.doPullRefreshing(true, 1000);
		}
	}
	
	/**
	 * 显示或隐藏小图标
	 * @param count
	 */
	public void refreshIsNewTips(int count, int dynCount){
		// A positive count shows the message marker; the activity badge also shows its number,
		// e.g. 3 displays "3", while 0 hides it.
		if(count > 0){
			isNewTips.setVisibility(View.VISIBLE);
        }else{
        	isNewTips.setVisibility(View.INVISIBLE);
        }
		if(dynCount > 0){
        	dynBadge.setVisibility(View.VISIBLE);
        	dynBadge.setText(String.valueOf(dynCount));
        }else{
        	dynBadge.setVisibility(View.INVISIBLE);
        	dynBadge.setText("0");
        }
	}
	
	/**
	 * Fills the header and title bar from the account, or resets them to the logged-out text and
	 * default avatar.
	 */
	private void initAccountInfo(){
		if(account != null){
        	LogUtil.d("BaseFragment", "account,id:" + account.getUser_id());
        	meName.setText(account.getNickname());
        	mTitleTxtCenter.setText(account.getNickname());
        	//头像
        	try{
        		// The same avatar URL is requested twice, once for the large view and once for the
        		// title-bar circle; either falls back to the default drawable if the request
        		// cannot be made.
        		ImageListener listener = ImageLoader.getImageListener(meAvatar,
					R.drawable.dft_avatar_profile, R.drawable.dft_avatar_profile);
				RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(account.getAvatar()), listener);
        	}catch(Exception e){
        		LogUtil.e("Volley", "Volley加载图片失败");
        		meAvatar.setImageResource(R.drawable.dft_avatar_profile);
        		e.printStackTrace();
        	}
        	//头像小图标
        	try{
        		ImageListener listener = ImageLoader.getImageListener(titleImgLeft,
					R.drawable.dft_avatar_profile, R.drawable.dft_avatar_profile);
				RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(account.getAvatar()), listener);
        	}catch(Exception e){
        		LogUtil.e("Volley", "Volley加载图片失败");
        		titleImgLeft.setImageResource(R.drawable.dft_avatar_profile);
        		e.printStackTrace();
        	}
        	// Type 0 shows the teacher marks, type 1 the student marks, and any other type hides
        	// both.
        	if(account.getType() == 0){//老师
        		//大图标
        		avatarMark.setImageResource(R.drawable.mark_teacher_big);
        		avatarMark.setVisibility(View.VISIBLE);
        		//小图标
        		avatarMarkTitle.setImageResource(R.drawable.mark_teacher);
        		avatarMarkTitle.setVisibility(View.VISIBLE);
        	}else if(account.getType() == 1){//学生
        		//大图标
        		avatarMark.setImageResource(R.drawable.mark_student_big);
        		avatarMark.setVisibility(View.VISIBLE);
        		//小图标
        		avatarMarkTitle.setImageResource(R.drawable.mark_student);
        		avatarMarkTitle.setVisibility(View.VISIBLE);
        	}else{//其他
        		avatarMark.setVisibility(View.INVISIBLE);
        		avatarMarkTitle.setVisibility(View.INVISIBLE);
        	}
        }else{
        	meName.setText("您还没有登录");
        	meAvatar.setImageResource(R.drawable.dft_avatar_profile);
        	avatarMark.setVisibility(View.INVISIBLE);
        	avatarMarkTitle.setVisibility(View.INVISIBLE);
        }
	}
	
	/**
	 * On API 19 and above the status bar is translucent, so the title bar grows by the status-bar
	 * height and pads its content below it, e.g. 144 px plus 72 px gives 216 px.
	 */
	private void initSystemBar(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){//4.4及以上版本
			ScreenUtils.setTranslucentStatus(true, getActivity());
			ViewGroup.LayoutParams lp = titlebarView.getLayoutParams();
			int height = res.getDimensionPixelSize(R.dimen.theme_titlebar_height);
			int top = ScreenUtils.getStatusHeight(mContext);
			lp.height = height + top;
			titlebarView.setPadding(0, top, 0, 0);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent accountIntent;
		switch(v.getId()){
			// Taps on the title avatar count only when it is fully shown (alpha 1); otherwise they
			// return, and when shown they fall through to the profile case.
			case R.id.me_title_avatar_layout://(需要完全显示时才可点击)
				if(titleAvatarLayout.getAlpha() < 1){
					return;
				}
			case R.id.me_profile_layout:
				// Marks that a logged-out user left to log in, so onResume can load data
				// afterwards.
				if(account == null)
					isJumpToLogin = true;
				accountIntent = new Intent(mContext, ProfileDetailActivity.class);
				mContext.startActivity(accountIntent);
				break;
			case R.id.titlebtn_right_fg:
				mContext.startActivity(new Intent(mContext, V4SettingActivity.class));
				break;
		}
	}
	
	/**
	 * Finds the header views, then builds the cursor, the pager and the tab titles; the titles
	 * must exist before setHighTitle can run.
	 */
	@Override
	protected void initComponent(){
		headerLayout = root.findViewById(R.id.pull_to_load_header_content);
		mainHeader = (ViewGroup)root.findViewById(R.id.header_layout);
		
		isNewTips = root.findViewById(R.id.tab_have_new_msg_tips);
		isNewTips.setVisibility(View.INVISIBLE);
		dynBadge = (TextView) root.findViewById(R.id.my_dyn_tab_badge);
		
		meLayout = root.findViewById(R.id.me_profile_layout);
		meAvatar = (ImageView)root.findViewById(R.id.me_avatar);
		avatarMark = (ImageView)root.findViewById(R.id.avatar_mark);
		avatarMarkTitle = (ImageView)root.findViewById(R.id.avatar_mark_title);
		meName = (TextView)root.findViewById(R.id.me_name);
		meLayout.setOnClickListener(this);
		
		//初始化tab 动画
		initCursorLine();
		//初始化viewpager
		initViewPager();
		initTitles();
	}
	
	/**
	 * 初始化动画标签
	 */
	private void initCursorLine() {
		imageView = (ImageView) root.findViewById(R.id.cursor1);
		// Two pages, so the cursor moves by half the screen width per page.
		offset =  ScreenUtils.getScreenWidth(mContext)/2;// 计算偏移量
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		viewPager = (ViewPager) root.findViewById(R.id.vp_listview);
		
		mPages = new ArrayList<View>();
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		// Both pages inflate the same layout; each page's findViewById is scoped to its own root,
		// so each gets its own list and error view.
		View mPage1 = inflater.inflate(R.layout.page_pull_list_common, null);
		View mPage2 = inflater.inflate(R.layout.page_pull_list_common, null);
		
		mPages.add(mPage1);
		mPages.add(mPage2);
		
		viewPager.setAdapter(new IndexViewPagerAdapter(mPages));// 绑定适配器
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页卡切换监听
		
		// Page 1 holds activity posts, page 2 holds courses.
		initPage1(mPage1);
		initPage2(mPage2);
	}
	
	private void initPage1(View v){
		// Only page 1's layout provides the logged-out overlay.
		unLoginPage = v.findViewById(R.id.unlogin_index_me);
		errorPage1 = v.findViewById(R.id.net_error_layout_index_me);
		
		errorPage1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				displayNetErrorLayout(errorPage1, false);
				initDynamicData();
			}
		});
		
		mPullListView1 = (PullToRefreshListView) v.findViewById(R.id.lv_list_common);
		// Pull-up loading is off and scroll-to-bottom loading is on, so the next page loads when
		// the list reaches its end.
		mPullListView1.setPullLoadEnabled(false);
		mPullListView1.setScrollLoadEnabled(true);
		mPullListView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1; the success handler then replaces the list if
				// the page is non-empty.
				currPage = 1;
				initDynamicData();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Skips the increment while a request runs, so one page is never skipped or
				// requested twice.
				if(!isLoadingDynamic){
					currPage ++;
					initDynamicData();
				}
			}
		});
		// Removes dividers on the inner ListView and lets the fragment receive its scroll events
		// for header tracking.
		mListView1 = mPullListView1.getRefreshableView();
		mListView1.setDividerHeight(0);
		mListView1.setDivider(null);
		mListView1.setSelected(true);
		mPullListView1.setOnScrollListener(this);
	}
	
	/**
	 * Course page: pull-down reload only; scroll loading is off because the course list is not
	 * paged.
	 */
	private void initPage2(View v){
		errorPage2 = v.findViewById(R.id.net_error_layout_index_me);
		
		errorPage2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				displayNetErrorLayout(errorPage2, false);
				initCourseData();
			}
		});
		
		mPullListView2 = (PullToRefreshListView) v.findViewById(R.id.lv_list_common);
		mPullListView2.setPullLoadEnabled(false);
		mPullListView2.setScrollLoadEnabled(false);
		mPullListView2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Shows the loading header before reloading; the handler hides it when the data
				// lands.
				headerLayout.setVisibility(View.VISIBLE);
				initCourseData();
            }
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		mListView2 = mPullListView2.getRefreshableView();
		mListView2.setDividerHeight(0);
		mListView2.setDivider(null);
		mListView2.setSelected(true);
		mPullListView2.setOnScrollListener(this);
		// The same list shows teacher friend courses or the mixed course list, so the click picks
		// the adapter from the account type.
		mListView2.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(account != null && account.getType() == 0){
					// Friend course with zero lessons shows a notice; otherwise it is converted to
					// a course item and opened as JSON, unless its id is -1.
					FriendCourseItem item = (FriendCourseItem)mAdapter3.getItem(position);
					if(item.getLesson_count() < 1){
						mListener.showToast("课程正在更新...");
					}else{
						//播放课程
						ExcellentCourseItem courseItem = new ExcellentCourseItem();
						courseItem.setCourse_id(item.getCourse_id());
						courseItem.setCourse_name(item.getName());
						courseItem.setImg_url(item.getImg_url());
						if (courseItem.getCourse_id() != -1) {
							String jsonStr = new Gson().toJson(courseItem);
							Intent intent = new Intent(mContext, CoursePlayingActivityVtm.class);
							intent.putExtra("COURSE_JSON", jsonStr);
							mContext.startActivity(intent);
						}
					}
				}else{
					// The adapter lookup is wrapped, so a failed lookup leaves item null and the
					// tap is ignored.
					MyCourseItem item = null;
					try{
						item = (MyCourseItem)mAdapter2.getItem(position);
					}catch(Exception e){
						e.printStackTrace();
					}
					// Type 0 rows are ignored; type 1 opens the employer-track screen and any
					// other type (4 recommendation, 5 history) opens the player.
					if(item != null && item.getCourseType() != 0){
						if(item.getCourseType() == 1){//企业直通班
							CareerCourseItem career = new CareerCourseItem();
							career.setCareer_id(item.getCourse_id());
							career.setName(item.getName());
							career.setImg_url(item.getImg_url());
							career.setId(item.getId());
							
							String jsonStr = new Gson().toJson(career);
							
							Intent mcIntent = new Intent(mContext, LPSMyCourseActivity.class);
							mcIntent.putExtra("CAREER_JSON", jsonStr);
							mContext.startActivity(mcIntent);
						}else{//播放课程
							ExcellentCourseItem courseItem = new ExcellentCourseItem();
							courseItem.setCourse_id(item.getCourse_id());
							courseItem.setCourse_name(item.getName());
							courseItem.setImg_url(item.getImg_url());
							if (courseItem.getCourse_id() != -1) {
								String jsonStr = new Gson().toJson(courseItem);
								Intent intent = new Intent(mContext, CoursePlayingActivityVtm.class);
								intent.putExtra("COURSE_JSON", jsonStr);
								mContext.startActivity(intent);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * 动态  -- 当滚动到第MIN_DYN_COUNT条时调整title
	 *         当小余MIN_DYN_COUNT条时动态条目不能移到Title之上
	 */
	private void initDynamicData(){
		// Creates the list on first use, then fetches; offline, it shows the error page only if
		// nothing is cached and stops any refresh indicator.
		LogUtil.d("BaseFragment", "初始化动态数据");
		if(mItems1 == null){
			mItems1 = new ArrayList<DynamicItem>();
		}
		//检测网络
		if(NetworkUtil.isConnected(mContext)){
			getDynamicData();
		}else{
			if(mItems1.size() <= 0)
				displayNetErrorLayout(errorPage1, true);
			mPullListView1.onPullDownRefreshComplete();
			headerLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 课程 -- 超过MIN_DYN_COUNT条时可以滑动到顶部
	 */
	private void initCourseData(){
		// Clears the course rows and tells the adapter at once, so stale rows vanish before the
		// new data arrives.
		LogUtil.d("BaseFragment", "初始化课程数据");
    	if(mItems2 == null){
			mItems2 = new ArrayList<MyCourseItem>(0);
		}else{
			mItems2.clear();
		}
    	if(mAdapter2 != null){
    		mAdapter2.notifyDataSetChanged(mItems2);
    	}
    	
    	//判断是否为教师
    	if(account != null && account.getType() == 0){
    		//为教师是另外获取朋友课程
    		initTeacherCourse();
    	}else{
    		//其他逻辑
	    	LogUtil.d("BaseFragment", "1从数据库中加载数据");
    		//获取浏览历史数据
	    	getDataFromDB();
	    	
	    	//判断网络
	    	if(NetworkUtil.isConnected(mContext)){
	    		// History rows are added synchronously before this call, so career rows (inserted
	    		// at index 0) end up before them and recommendations after them.
	    		getDataFromNet(2);
	    	}else{
	    		// Offline: the error page appears only when history is also empty; message 1 still
	    		// shows whatever history was loaded.
	    		if(mItems2.size() <= 0)
	    			displayNetErrorLayout(errorPage2, true);
	    		mPullListView2.onPullDownRefreshComplete();
	    		headerLayout.setVisibility(View.GONE);
	    		//马上通知适配器更新数据
	    		mHandler.sendEmptyMessage(1);
	    	}
    	}
	}
	
	/**
	 * 获取教师朋友位在学课程
	 */
	private void initTeacherCourse(){
		// Teacher path: clears the old friend-course rows, then fetches or, offline, shows the
		// error page and stops the refresh.
		if(mItems3 == null){
			mItems3 = new ArrayList<FriendCourseItem>(0);
		}else{
			mItems3.clear();
		}
		//检测网络状态
		if(NetworkUtil.isConnected(mContext)){
    		getTeacherCourse();
    	}else{
    		if(mItems3.size() <= 0)
    			displayNetErrorLayout(errorPage2, true);
    		mPullListView2.onPullDownRefreshComplete();
    		headerLayout.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * Guards the activity request; set on entry and reset on every outcome, including the
	 * logged-out exit.
	 */
	private boolean isLoadingDynamic = false;
	/**
	 * 初始化动态listview数据
	 */
	private void getDynamicData(){
		// Re-entry while loading does nothing, so pull-up and auto-refresh cannot overlap.
		if(!isLoadingDynamic){
			isLoadingDynamic = true;
			// Logged out: shows the login overlay and clears the flag right away, since no request
			// is sent.
			if(account == null){
				unLoginPage.setVisibility(View.VISIBLE);
				isLoadingDynamic = false;
			}else{
				RequestParams params = new RequestParams();
		    	params.addQueryStringParameter("client", "android");
		    	params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
		    	params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
		    	params.addQueryStringParameter("UUID", account.getUUID());
		    	params.addQueryStringParameter("page", String.valueOf(currPage));
		    	params.addQueryStringParameter("pageSize", String.valueOf(PAGE_SIZE));
		    	
		    	HttpUtils http = new HttpUtils();
		    	// Cache expiry 0 disables the HTTP cache, so every page is fetched fresh.
		    	http.configCurrentHttpCacheExpiry(0);//不做缓存
		    	http.send(HttpRequest.HttpMethod.GET, "https://api.learnapp.example/v3/getDynamic/", 
		    			params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtil.w("Scroll/Debug", "加载数据------->currPage["+currPage+"]");
						isLoadingDynamic = true;
						// Only a first-page load shows the top loading header; later pages rely on
						// the list's own footer.
						if(currPage == 1){
							headerLayout.setVisibility(View.VISIBLE);
						}
					}
					@Override
			    	public void onLoading(long total, long current, boolean isUploading) {}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d("BaseFragment", "JSON--->"+responseInfo.result);
						ResponseDynamicEntity re = null;
						try{
							re = new Gson().fromJson(responseInfo.result, ResponseDynamicEntity.class);
						}catch (Exception e) {
							LogUtil.e("BaseFragment", "JSON解析失败："+responseInfo.result, e);
							e.printStackTrace();
						}
						if(re != null && re.isSuccess()){
							// A successful response with an empty list leaves the current rows
							// untouched, even when currPage is 1.
							List<DynamicItem> addList = re.getData().getList();
							int addSize = addList.size();
							if(addSize > 0){
								if(currPage == 1){
									mItems1.clear();
								}
								mItems1.addAll(addList);
							}
							// Builds the adapter on the first success and passes the user id to
							// it; later pages only notify it.
							if(mAdapter1 == null){
								mAdapter1 = new DynamicListAdapter(mContext,mItems1, account.getUser_id());
								mListView1.setAdapter(mAdapter1);
							}else{
								mAdapter1.notifyDataSetChanged(mItems1);
							}
							
							// With more than MIN_DYN_COUNT rows the list may collapse the header;
							// when loading page 2 or later it is re-aligned at once.
							if(mItems1.size() <= MIN_DYN_COUNT){
								isMoveAble1 = false;
							}else{
								isMoveAble1 = true;
								if(currPage > 1)
									animMainHeaderLayout();
							}
							mPullListView1.onPullDownRefreshComplete();
							mPullListView1.onPullUpRefreshComplete();
							
							// An empty page tells the list there is no more data, which stops
							// scroll loading until a pull-down resets it.
							if(addSize > 0){
								mPullListView1.setHasMoreData(true);
							}else{
								mPullListView1.setHasMoreData(false);
							}
							//清空推送消息
							clearNotification();
						}else{
							if(re != null)
								LogUtil.d("BaseFragment", re.getMessage());
							mListener.showToast("数据加载失败");
							mPullListView1.onPullDownRefreshComplete();
							mPullListView1.onPullUpRefreshComplete();
						}
						// Runs after both success and failure of parsing, so the header and the
						// loading flag are always reset.
						headerLayout.setVisibility(View.GONE);
						isLoadingDynamic = false;
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						mListener.showToast("数据加载失败");
						mPullListView1.onPullDownRefreshComplete();
						mPullListView1.onPullUpRefreshComplete();
						headerLayout.setVisibility(View.GONE);
						isLoadingDynamic = false;
					}
				});
			}
		}
	}
	
	/**
	 * After a successful activity load: cancels all status-bar notifications, deletes stored
	 * notifications for the activity push screen, zeroes the stored counter and updates the index
	 * tab marker; any failure is only logged.
	 */
	private void clearNotification(){
		try{
			NotificationManager nm = (NotificationManager) getActivity()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
			String whereClause = "activity = 'com.bridalia.app.DynPushReceiveActivity'";
			NotificationService.getInstance(mContext).deleteAll(whereClause);
			//重置推送动态计数器
			SharedPreferencesUtil.setParam(mContext, "KEY_PUSH_DYN_COUNT", 0);
			//移除index页图标
			IndexTabFragment.instance.setTips();
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.e("Push/Error", "清空推送消息失败", e);
		}
	}
	
	/**
	 * 从服务器获取数据
	 * 
	 * @param what
	 */
	private void getDataFromNet(int what){
		// The career request needs a login; recommendations are fetched either way, with both
		// passing the same handler code.
		if(account != null){
			getCareerDataFromNet(what);
		}
		getHotDataFromNet(what);
	}
	
	/**
	 * 个人职位名称
	 * @param what
	 */
	private void getCareerDataFromNet(int what){
		// Logged-out requests carry no user parameters, so the URL has no query values.
		Map<String, Object> qparams = new HashMap<String, Object>();
		if(account != null){
			qparams.put("UUID", account.getUUID());
			qparams.put("userId", account.getUser_id());
		}
		String url = VolleyUtil.getAbsolutUrl("https://api.learnapp.example/v3/getMyCareer/", qparams);
		StringRequest stringRequest = new StringRequest(url,
			new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					ResponseMyCareerEntity re = gson.fromJson(response, ResponseMyCareerEntity.class);
					// Every career row becomes type 1 and only the first gets the section title,
					// e.g. three rows produce one heading and two untitled rows.
					if(re.isSuccess()){
						List<MyCourseItem> careerList = re.getData().getList();
						boolean hasTitle = false;
						for(MyCourseItem item : careerList){
							item.setCourseType(1);
							if(!hasTitle){
								item.setTypeTitle("企业直通班");
								hasTitle = true;
							}
						}
						// Inserted at index 0 so career rows lead the list whichever request
						// finishes first.
						mItems2.addAll(0, careerList);
						
						//刷新列表
						mHandler.sendEmptyMessage(what);
					}else{
						//发生错误
						mHandler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					// Any parse or null-data failure goes to message 5, which shows the tip and
					// ends the refresh.
					e.printStackTrace();
					LogUtil.e("BaseFragment", "Json 解析失败,response:" + response);
					mHandler.sendEmptyMessage(5);
				}
			}
		},
			new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("BaseFragment", error.getMessage(), error);
				mHandler.sendEmptyMessage(5);
			}
		});
		//加入队列开始网络请求
		mQueue.add(stringRequest);
	}
	
	/**
	 * Fetches courses of a teacher's friends; called only when the account is type 0, so account
	 * is not null here.
	 */
	private void getTeacherCourse(){
		RequestParams params = new RequestParams();
    	params.addQueryStringParameter("client", "android");
    	params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
    	params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
    	params.addQueryStringParameter("UUID", account.getUUID());
    	
    	HttpUtils http = new HttpUtils();
    	http.configCurrentHttpCacheExpiry(0);//不做缓存
    	http.send(HttpRequest.HttpMethod.GET, "https://api.learnapp.example/v3/getTeacherCourse/", 
    			params, new RequestCallBack<String>() {
			@Override
			public void onStart() {}
			@Override
	    	public void onLoading(long total, long current, boolean isUploading) {}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d("BaseFragment", "JSON--->"+responseInfo.result);
				ResponseSimpleCourseEntity re = null;
				try{
					re = new Gson().fromJson(responseInfo.result, ResponseSimpleCourseEntity.class);
				}catch (Exception e) {
					LogUtil.e("BaseFragment", "JSON解析失败："+responseInfo.result, e);
					e.printStackTrace();
				}
				if(re != null && re.isSuccess()){
					// Replaces the list reference, so the adapter is notified with the new list
					// rather than the old one.
					mItems3 = re.getData().getList();
					
					if(mAdapter3 == null){
						mAdapter3 = new FriendsCourseListAdapter(mContext, mItems3);
						// Binds this adapter to the course list view in place of the course
						// adapter; the item click reads mAdapter3 for teachers.
						mListView2.setAdapter(mAdapter3);
					}else{
						mAdapter3.notifyDataSetChanged(mItems3);
					}
					// Same rule as other lists: more than five rows lets the course list collapse
					// the header.
					if(mItems3.size() <= MIN_DYN_COUNT){
						isMoveAble2 = false;
					}else{
						isMoveAble2 = true;
					}
					mPullListView2.onPullDownRefreshComplete();
					mPullListView2.onPullUpRefreshComplete();
				}else{
					if(re != null)
						LogUtil.d("BaseFragment", re.getMessage());
					mListener.showToast("数据加载失败");
					mPullListView2.onPullDownRefreshComplete();
					mPullListView2.onPullUpRefreshComplete();
				}
				// Hidden on success and on server-reported failure; network failures hide it in
				// onFailure.
				headerLayout.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				mListener.showToast("数据加载失败");
				mPullListView2.onPullDownRefreshComplete();
				mPullListView2.onPullUpRefreshComplete();
				headerLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 精彩推荐
	 * @param what
	 */
	private void getHotDataFromNet(int what){
		Map<String, Object> qparams = new HashMap<String, Object>();
		if(account != null){
			qparams.put("UUID", account.getUUID());
			qparams.put("userId", account.getUser_id());
		}
		// Builds the recommendation URL from the base path and optional user parameters.
		String url = VolleyUtil.getAbsolutUrl("https://api.learnapp.example/v3/getExcellentRecom/", qparams);
		
		StringRequest stringRequest = new StringRequest(url,
			new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					//Json解析
					Gson gson = new Gson();
					ResponseExcellentRecomEntity re = gson.fromJson(response, ResponseExcellentRecomEntity.class);
					if(re.isSuccess()){
						List<MyCourseItem> list = re.getData().getList();
						boolean hasTitle = false;
						for(MyCourseItem item : list){
							// Recommendation rows become type 4, with the section title on the
							// first row only, and are appended after history.
							item.setCourseType(4);
							if(!hasTitle){
								item.setTypeTitle("精彩推荐");
								hasTitle = true;
							}
						}
						mItems2.addAll(list);
						//刷新列表
						mHandler.sendEmptyMessage(what);
					}else{
						//发生错误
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
				LogUtil.e("BaseFragment", error.getMessage(), error);
				mHandler.sendEmptyMessage(5);
			}
		});
		//加入队列开始网络请求
		mQueue.add(stringRequest);
	}
	
	/**
	 * 浏览记录
	 */
	private void getDataFromDB(){
		// Loads recent browsing history from the local database into the course rows.
		LogUtil.d("BaseFragment", "1.从数据库中加载浏览记录");
        //从数据库中加载15条记录
		String where = "where T.'COURSE_TYPE' = 5 Order By T.'_id' DESC Limit 15";
		List<MyCourseItem> courseList = myCourseDao.queryRaw(where);
		if(courseList.size() > 0){
			boolean hasTitle = false;
			// First history row carries the section heading; the others get an empty title so a
			// previous heading is not kept.
			for(MyCourseItem item : courseList){
				item.setCourseType(5);
				if(!hasTitle){
					item.setTypeTitle("浏览过的");
					hasTitle = true;
				}else{
					item.setTypeTitle("");
				}
			}
			mItems2.addAll(courseList);
		}
		LogUtil.d("BaseFragment", "数据库中记录数:"+mItems2.size());
	}
	
	/**
	 * initTitles
	 */
	private void initTitles(){
		// Labels come from a string array in tab order; each listener keeps its tab index.
		title1 = (TextView) root.findViewById(R.id.my_dyn_tab_title);
		title2 = (TextView) root.findViewById(R.id.my_course_tab_title);
		
		titles = new TextView[2];
		titles[0] = title1;
		titles[1] = title2;
		
		String[] mTitles = res.getStringArray(R.array.my_title);
		
		int c = 0;
		for(TextView t : titles){
			t.setText(mTitles[c]);
			t.setOnClickListener(new MyPagerTitleListener(c));
			c ++;
		}
	}
	
	/**
	 *  页卡标题点击监听
	 */
	private class MyPagerTitleListener implements OnClickListener {
		/**
		 * Tab index this label selects; 0 is the activity tab, 1 the course tab.
		 */
		private int index = 0;

		public MyPagerTitleListener(int idx) {
			index = idx;
		}

		@Override
		public void onClick(View v) {
			// Tapping the selected tab twice within 1000 ms scrolls its list to the top; e.g. taps
			// at 5000 ms and 5600 ms give delay 600, so it scrolls.
			if(currPageIndex == index){
				// lastClickTitleTime is shared by both labels and updated only when tapping the
				// tab already selected.
				long delay = System.currentTimeMillis() - lastClickTitleTime;
				lastClickTitleTime = System.currentTimeMillis();
				if(delay <= 1000){
					if(index == 0){
						mListView1.setSelection(0);
					}else if(index == 1){
						mListView2.setSelection(0);
					}
				}
			}else{
				// Tapping another tab switches the page; onPageSelected then moves the cursor and
				// re-aligns the header too.
				viewPager.setCurrentItem(index);
				setHighTitle(index);
			}
		}
	};
	
	/**
	 * Time of the last tap on the already-selected tab, in milliseconds.
	 */
	private long lastClickTitleTime = 0;
	
	/**
	 * Moves the shared header to match the list of the current page: -minHeight when that list may
	 * collapse it, otherwise 0; runs only with an account.
	 */
	private void animMainHeaderLayout(){
		if(account != null){
			isTransing = true;
			// Page 1 uses the course list and isMoveAble2; the else branch does the same for page
			// 0.
			if(currPageIndex == 1){
	    		int trans = 0;
	    		if(isMoveAble2)
	    			trans = -minHeight;
	    		ObjectAnimator anim = ObjectAnimator.ofFloat(mainHeader, "translationY",
		    			new float[]{ mainHeader.getTranslationY(), trans });
	    		anim.setDuration(ANIM_DURATION);
	    		anim.start();
	    		
	    		// When the animation ends, onScroll is re-enabled and a list near its top is
	    		// nudged by one pixel so it reports a fresh scroll position.
	    		anim.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						isTransing = false;
						if(mListView2.getFirstVisiblePosition() <= 1){
	    					mListView2.smoothScrollBy(-1, 1);//回弹
	    				}
					}
	    		});
	    		
			    // A collapsible list near its top is moved to row 1 so its content sits below the
			    // collapsed header; a short list goes back to row 0.
			    if(isMoveAble2){
			    	if(mListView2.getFirstVisiblePosition() <= 1){
	    				mListView2.setSelection(1);
	    			}
			    }else{
			    	mListView2.setSelection(0);
			    }
	    	}else{
	    		int trans = 0;
	    		if(isMoveAble1)
	    			trans = -minHeight;
	    		ObjectAnimator anim = ObjectAnimator.ofFloat(mainHeader, "translationY",
		    			new float[]{ mainHeader.getTranslationY(), trans });
	    		anim.setDuration(ANIM_DURATION);
	    		anim.start();
	    		
	    		anim.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						isTransing = false;
						if(mListView1.getFirstVisiblePosition() <= 1){
	    					mListView1.smoothScrollBy(-1, 1);//回弹
	    				}
					}
	    		});
	    		
	    		if(isMoveAble1){
			    	if(mListView1.getFirstVisiblePosition() <= 1){
	    				mListView1.setSelection(1);
	    			}
			    }else{
			    	mListView1.setSelection(0);
			    }
	    	}
		}
	}
	
	/**
	 * Recolours tab labels after 300 ms: all labels get the normal colour, then the chosen one the
	 * highlight colour.
	 */
	private void setHighTitle(final int position){
		mHandler.postDelayed(new Runnable(){
			public void run(){
				// Parses the colour XML once; a parse failure leaves normalColor null and gray is
				// used.
				if(normalColor == null){
					try {
						XmlResourceParser xrp1 = res.getXml(R.xml.color_order_click);
						normalColor = ColorStateList.createFromXml(res, xrp1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				for(TextView tv : titles){
					if(normalColor != null){
    	           		  tv.setTextColor(normalColor);
    	           	  }else{
    	           		  tv.setTextColor(res.getColor(R.color.gray));
    	           	  }
				}
				titles[position].setTextColor(res.getColor(R.color.v2_maizi_blue));
			}
		}, 300);
	}
	
	/**
	 * Binds title-bar views; the avatar group starts transparent, so onClick ignores it until
	 * animTitleAvatar shows it.
	 */
	@Override
	protected void initTitlebar(){
		titlebarView = root.findViewById(R.id.titlebar_fg_profile);
		titleImgLeft = (CircleImageView) titlebarView.findViewById(R.id.titlebtn_left_fg);
		titleBtnRight = (ImageView) titlebarView.findViewById(R.id.titlebtn_right_fg);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_fg);
		titleTxtCenter.setText(CURR_TITLE);
		mTitleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_fg_2);
		titleAvatarLayout = (ViewGroup) titlebarView.findViewById(R.id.me_title_avatar_layout);
		//标题栏头像默认隐藏
		titleAvatarLayout.setAlpha(0);
		titleAvatarLayout.setOnClickListener(this);
		titleBtnRight.setOnClickListener(this);
	}
	
	/**
	 *  ViewPager 页面切换事件监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Slides the cursor from the old page's offset to the new one before currPageIndex is
			// updated, e.g. 0 to 540 px when going to page 1.
			Animation animation = new TranslateAnimation(offset * currPageIndex, offset * position, 0, 0);
			currPageIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			imageView.startAnimation(animation);//执行位移动画
			
			// Highlights the new tab and re-aligns the header for the newly visible list.
			setHighTitle(position);
			animMainHeaderLayout();
		}
	}
	
	/**
	 * Cached row heights in pixels: h1 first child, h2 second child, h3 and h4 the third child on
	 * page 0 and page 1; used by getScrollY to estimate scroll distance.
	 */
	private int h1 = 0, h2 = 0, h3 = 0, h4 = 0;
	/**
	 * Furthest the header may move up, computed as header height minus h2, e.g. 500 - 200 = 300
	 * px.
	 */
	private int minHeight = 0;
	/**
	 * 列表滚动时移动头部布局，滚动超过头部高度时在标题栏显示头像
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Skipped while logged out or while animMainHeaderLayout is animating the header.
		if(account != null  && !isTransing){
			if(currPageIndex == 0){
				int currScrollY = getScrollY(firstVisibleItem, mListView1);
				// Waits until the header has a height and h2 is measured; a -1 from getScrollY
				// also stops here.
				if(currScrollY >= 0 && mainHeader.getHeight()*h2 != 0){//h != 0
					minHeight = mainHeader.getHeight() - h2;
					if(isMoveAble1){
						LogUtil.d("Scroll/Debug", "currScrollY:"+currScrollY);
						LogUtil.d("Scroll/Debug", "minHeight:"+minHeight);
						// Scrolls below minHeight move the header by the same amount; at or beyond
						// it the header stays pinned and the title avatar appears, e.g. minHeight
						// 300 and scroll 299 pins it, since 299 + 1 >= 300.
						if(currScrollY+1 >= minHeight){
							mainHeader.setTranslationY(-minHeight);
							animTitleAvatar(true);
						}else{
							mainHeader.setTranslationY(-currScrollY);
							animTitleAvatar(false);
						}
					}
				}
			}else if(currPageIndex == 1){
				// Same tracking for the course list, governed by isMoveAble2.
				int currScrollY = getScrollY(firstVisibleItem, mListView2);
				if(currScrollY >= 0 && mainHeader.getHeight()*h2 != 0){//h != 0
					minHeight = mainHeader.getHeight() - h2;
					if(isMoveAble2){
						LogUtil.d("Scroll/Debug", "currScrollY:"+currScrollY);
						LogUtil.d("Scroll/Debug", "minHeight:"+minHeight);
						if(currScrollY+1 >= minHeight){
							mainHeader.setTranslationY(-minHeight);
							animTitleAvatar(true);
						}else{
							mainHeader.setTranslationY(-currScrollY);
							animTitleAvatar(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Swaps the title text for the avatar and nickname by sliding them one title-bar height; the
	 * alpha checks make repeated scroll calls start an animation only on a change of state.
	 */
	private void animTitleAvatar(boolean isShow){
		int transY = res.getDimensionPixelSize(R.dimen.theme_titlebar_height);
		// Show: alpha jumps to 1, avatar and nickname slide up into place while the main title
		// slides out above.
		if(isShow){
			if(titleAvatarLayout.getAlpha() < 1){
				titleAvatarLayout.setAlpha(1);
				ObjectAnimator anim1 = ObjectAnimator.ofFloat(titleAvatarLayout, "translationY",
					    new float[]{ transY, 0});
				ObjectAnimator anim2 = ObjectAnimator.ofFloat(titleTxtCenter, "translationY",
					    new float[]{ 0, -transY});
				ObjectAnimator anim3 = ObjectAnimator.ofFloat(mTitleTxtCenter, "translationY",
						new float[]{ transY, 0});
				AnimatorSet animSet = new AnimatorSet();
				animSet.play(anim1).with(anim2).with(anim3);
				animSet.setDuration(220);
				animSet.start();
			}
		}else{
			// Hide: avatar fades and slides down, the main title returns and the nickname slides
			// out below.
			if(titleAvatarLayout.getAlpha() == 1){
				ObjectAnimator anim1 = ObjectAnimator.ofFloat(titleAvatarLayout, "alpha",
					    new float[]{ 1,0});
				ObjectAnimator anim2 = ObjectAnimator.ofFloat(titleAvatarLayout, "translationY",
						new float[]{ 0, transY});
				ObjectAnimator anim3 = ObjectAnimator.ofFloat(titleTxtCenter, "translationY",
						new float[]{ -transY, 0});
				ObjectAnimator anim4 = ObjectAnimator.ofFloat(mTitleTxtCenter, "translationY",
						new float[]{ 0, transY});
				AnimatorSet animSet = new AnimatorSet();
				animSet.play(anim1).with(anim2).with(anim3).with(anim4);
				animSet.setDuration(220);
				animSet.start();
			}
		}
	}
	
	/**
	 * Estimates the list's scroll offset in pixels from the first visible row's position and top
	 * plus the cached row heights; returns -1 when the list has no children.
	 */
	public int getScrollY(int firstPosition, AbsListView listView) {
        // 如果h1,h2没有找到则查找一次，找到后不在查找可提高性能
			if(h1*h2 == 0){
				View firstItem = listView.getChildAt(0);
				View secondItem = listView.getChildAt(1);
				if (null != firstItem && null != secondItem) {
					h1 = firstItem.getHeight();
					h2 = secondItem.getHeight();
					LogUtil.d("Scroll/Debug", "["+firstPosition+"]h1 ---> "+h1);
					LogUtil.d("Scroll/Debug", "["+firstPosition+"]h2 ---> "+h2);
				}
			}
			// The third child's height serves as the typical row height, cached separately for
			// each page's list.
			try{
				if(currPageIndex == 0 && h3 == 0){
					View mItem = listView.getChildAt(2);
					if (null != mItem) {
						h3 = mItem.getHeight();
						LogUtil.d("Scroll/Debug", "["+firstPosition+"]h3 ---> "+h3);
					}
				}else if(currPageIndex == 1 && h4 == 0){
					View mItem = listView.getChildAt(2);
					if (null != mItem) {
						h4 = mItem.getHeight();
						LogUtil.d("Scroll/Debug", "["+firstPosition+"]h4 ---> "+h4);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}

        View c = listView.getChildAt(0); // 第一个可见的view
        if (c == null) {
            return -1;
        }

        int top = c.getTop();
        int y = 0;
        // Row 0 gives minus its top; row 1 adds h1; later rows add h1, h2 and (position - 1)
        // typical rows, e.g. position 3, top -20, h1 100, h2 200, h3 150 gives 20 + 300 + 100 +
        // 200 = 620.
        if (firstPosition == 0)
            y = -top;
        else if (firstPosition == 1)
            y = -top + h1;
        else{
        	if(currPageIndex == 0){
        		y = -top+(firstPosition-1)*h3 + h1 + h2;
        	}else{
        		y = -top+(firstPosition-1)*h4 + h1 + h2;
        	}
        }
        return y;
    }
	
	/**
	 * Scroll state changes are not used; only onScroll positions matter here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
