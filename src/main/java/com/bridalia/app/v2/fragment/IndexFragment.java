/*
 * Shows a course home screen made of a pull-to-refresh course list, an auto-scrolling ad pager and
 * a grid of career shortcuts. The ad pager and the career grid are inflated as separate views and
 * handed to the list adapter. Each section first shows what the local database holds and then
 * refreshes from the network when connected. Network callbacks only fill the shared lists and post
 * numbered messages to mHandler, which updates the views and, after a full refresh, writes all
 * three lists back to the database. Ad auto-scroll is started and stopped from lifecycle,
 * visibility and scroll events, and runs only once the pager has been built and the list is at its
 * top.
 */
package com.bridalia.app.v2.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CareerDetailActivity;
import com.bridalia.app.v2.activities.CareerListActivity;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.adapter.ExcellentCourseListAdapter;
import com.bridalia.app.v2.adapter.MyInfinitePagerAdapter;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.dao.AdDao;
import com.bridalia.app.v2.dao.CareerDao;
import com.bridalia.app.v2.dao.CourseDao;
import com.bridalia.app.v2.entity.AdItem;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.response.ResponseCareerEntity;
import com.bridalia.app.v2.entity.response.ResponseCourseEntity;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.DisplayUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.views.MyInfiniteViewPager;
import com.bridalia.app.v2.volley.RequestManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class IndexFragment extends BaseFragment implements	AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener {

	/**
	 * Page length sent to the course request; a list whose size is a multiple of it suggests
	 * another page may exist.
	 */
	private final static int PAGE_SIZE = 15;
	/**最大化显示7个职业，第8个图标用于显示“更多”*/
	public final static int MAX_CAREER_COUNT = 8;
	/**
	 * Values sent as the loadAd request parameter: LOAD_AD_YES asks the server to include ads with
	 * the course page.
	 */
	public final static int LOAD_AD_YES = 1;
	public final static int LOAD_AD_NO = 0;
	/**
	 * Static, so it is shared by every instance and stays true once any instance has built its ad
	 * pager; isInitAd is the per-instance flag that gates auto-scroll.
	 */
	public static boolean hasInitAd = false;

	/**
	 * Used both as the orderBy request parameter and as the ORDER_CONDITION filter for cached
	 * courses, so the cache and the server agree on which ordering is shown.
	 */
	private int currOrderType = 1;
	private List<ExcellentCourseItem> mListItems;
	private List<CareerCourseItem> mGridItems;
	private ExcellentCourseListAdapter mListAdapter;
	private LayoutInflater inflater;
	private ViewGroup gridLayout;

	private ListView mListView;
	private PullToRefreshListView mPullListView;

	/**本次新增的数目，为0时不再显示上拉加载更多*/
	private int addSize = 0;
	/**当前为第几页*/
	private int currPage = 1;
	/**0表示不加载，1表示加载*/
	private int currLoadAd = LOAD_AD_YES;
	/**
	 * True once the ad pager, dots and listeners are built; reset to false before a rebuild with
	 * newly downloaded ads.
	 */
	private boolean isInitAd = false;
	private View adView;
	private View careerView;
	private ImageView[] dots;
	private NetworkImageView[] mImageViews;
	private MyInfiniteViewPager adViewPager;

	private GreenDAOManger daoManger;
	private CourseDao courseDao;
	private CareerDao careerDao;
	private AdDao adDao;
	private List<AdItem> adItems;

	/**
	 * Funnels network results onto the main thread by message code: 1 shows the list, 2 ends a
	 * refresh, 3 ends a page load, 4 starts loading, 5 reports a failure, 6 saves to the database,
	 * 7 retries loading.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 初始化ListView适配器
				// The adapter is created on the first message and later only notified, because the
				// same list object is filled in place.
				if (mListAdapter == null) {
					mListAdapter = new ExcellentCourseListAdapter(mContext,mListItems, adView, careerView);
					mListView.setAdapter(mListAdapter);
				} else {
					mListAdapter.notifyDataSetChanged();
				}
				
				startAdAutoScroll();
				root.findViewById(R.id.common_loading_page).setVisibility(View.GONE);
				break;

			// Both the course request and the career request post 2 on success, so each one
			// redraws the grid and schedules its own save of all three lists.
			case 2:// 数据获取完毕后的处理
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				setLastUpdateTime();
				sendEmptyMessage(1);
				initCareerGrid();
				startAdAutoScroll();
				// The save is delayed 400 ms so it runs after the list and grid have been redrawn.
				sendEmptyMessageDelayed(6, 400);
				break;

			case 3:// 加载更多
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				mListAdapter.notifyDataSetChanged(mListItems,adView,careerView);
				// 如果列表条数为PAGE_SIZE的整数倍且本次有新增，则继续可以加载更多
				if (mListItems.size() % PAGE_SIZE == 0 && addSize > 0) {
					mPullListView.setHasMoreData(true);
				} else {
					mPullListView.setHasMoreData(false);
				}
				break;
			// Posted once from onCreateView: restores the refresh label and starts the first load.
			case 4:// 获取缓存更新时间
				setLastUpdateTimeFromCache();
				initData();
				break;
			case 5:// 网络访问错误
				mListener.showTopTip(true, "数据加载失败", true);
				mPullListView.setHasMoreData(false);
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				break;
			case 6:// 将数据保存到数据库
				LogUtil.d("BaseFragment","保存到数据库,size:" + mListItems.size());
				// Each coverList call is given the whole in-memory list; courses are stored under
				// currOrderType so getListDataFromDB can filter them.
				courseDao.coverList(mListItems,currOrderType);
				adDao.coverList(adItems);
				careerDao.coverList(mGridItems);
				break;
			case 7://当前页面可见,但数据为空，尝试拉取数据
				initData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("BaseFragment","IndexFragment onCreateView() called");
		// The ad and career views are inflated apart from root because the list adapter receives
		// them as views to place in the list.
		root = inflater.inflate(R.layout.fragment_index, null);
		adView = inflater.inflate(R.layout.fragment_index_ad_new, null);
		careerView = inflater.inflate(R.layout.fragment_index_career_v3, null);
		this.inflater = inflater;
		daoManger = new GreenDAOManger(mContext);
		courseDao = daoManger.getDaoSession().getCourseDao();
		careerDao = daoManger.getDaoSession().getCareerDao();
		adDao = daoManger.getDaoSession().getAdDao();
		
		// Run before super.init() so the ad container already has its final height.
		scaleAdViewHeight();
		super.init();
		mHandler.sendEmptyMessage(4);
		initSystemBar();
		return root;
	}
	
	/**
	 * On API 19 and above the status bar is made translucent, so the title bar grows by the status
	 * bar height and pads its content down by the same amount; for example a 144 px bar with a 72
	 * px status bar becomes 216 px tall with 72 px top padding.
	 */
	private void initSystemBar(){
		if (Build.VERSION.SDK_INT >= 19) {
			ScreenUtils.setTranslucentStatus(true, getActivity());
			ViewGroup.LayoutParams lp = titlebarView.getLayoutParams();
			int height = mContext.getResources().getDimensionPixelSize(R.dimen.theme_titlebar_height);
			int top = ScreenUtils.getStatusHeight(mContext);
			lp.height = height + top;
			titlebarView.setPadding(0,top,0,0);
		}
	}

	@Override
	protected void initTitlebar() {
		//1.初始化标题栏
		titlebarView = root.findViewById(R.id.titlebar_index);
		titleBtnRight = (ImageView) titlebarView.findViewById(R.id.titlebtn_right);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center);
		
		//2.初始化样式
		titleBtnRight.setOnClickListener(this);
		
		//3.初始化文本
		titleTxtCenter.setText("课程中心");
		LogUtil.d("BaseFragment","initTitlebar complete");
	}

	/**
	 * 适配广告的高度
	 */
	@SuppressWarnings("deprecation")
	private void scaleAdViewHeight(){
		try{
			ViewGroup layout = (ViewGroup) adView.findViewById(R.id.adview_parent_layout);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			// Fixes a 2:1 banner ratio, for example 540 px high on a 1080 px wide screen.
			lp.height = mListener.getScreenWidth()/2;
		}catch (Exception e) {
			LogUtil.e("BaseFragment","适配广告栏高度失败",e);
		}
	}
	
	@Override
	public void onPause() {
		LogUtil.d("BaseFragment","IndexFragment onPause called");
		super.onPause();
		stopAdAutoScroll();
	}

	@Override
	public void onResume() {
		LogUtil.d("BaseFragment","IndexFragment onResume called");
		super.onResume();
		startAdAutoScroll();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			stopAdAutoScroll();
		} else {
			startAdAutoScroll();
			// When the list holds only one item whose course id is -1, it is cleared and data is
			// requested again 350 ms later; any exception in this check is ignored.
			if (NetworkUtil.isConnected(mContext)) {
				try {
					if (mListItems == null || mListItems.size() == 1) {
						if (mListItems.get(0).getCourse_id() == -1L) {
							mListItems.clear();
							mHandler.sendEmptyMessageDelayed(7, 350);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The three lists are created once and then refilled in place, since the adapter and the
	 * handler keep using the same objects.
	 */
	private void initData() {
		if (mGridItems == null) {
			mGridItems = new ArrayList<CareerCourseItem>(0);
		}
		if (mListItems == null) {
			mListItems = new ArrayList<ExcellentCourseItem>(0);
		}
		if (adItems == null) {
			adItems = new ArrayList<AdItem>(0);
		}
		
		// Ads first, then the grid, then the course list, all from the database first.
		initAd();
		initGridData();// 加载表格布局数据
		initListData();// 加载列表数据
	}

	/**
	 * 从数据库中加载广告数据
	 */
	private void initAd() {
		// Replaces adItems with the cached ads; the pager is built only when at least one is
		// cached.
		adItems = adDao.loadAll();
		if (adItems != null && adItems.size() > 0) {
			initAdViewPager();
		}
	}

	/**
	 * 列表载入时的初始化操作 <br>
	 */
	private void initListData() {
		LogUtil.d("BaseFragment","1从数据库中加载数据");
		List<ExcellentCourseItem> dbItems = getListDataFromDB();
		// A null result from the query is treated like an empty cache.
		if (dbItems == null || dbItems.size() == 0) {
			if (NetworkUtil.isConnected(mContext)) {
				getListDataFromNet(2);
			} else {
				mListener.showTopTip(true,mContext.getString(R.string.txt_network_error), true);
				displayNetErrorLayout(true);
			}
		} else {
			// Cached courses are shown at once, then page 1 with ads is fetched to replace them
			// when online.
			mListItems.clear();
			mListItems.addAll(dbItems);
			mHandler.sendEmptyMessage(1);

			if (NetworkUtil.isConnected(mContext)) {
				currPage = 1;
				currLoadAd = LOAD_AD_YES;
				getListDataFromNet(2);
			}
		}
	}

	private List<ExcellentCourseItem> getListDataFromDB() {
		LogUtil.d("BaseFragment","1.从数据库中加载数据,currOrderType:" + currOrderType);
		List<ExcellentCourseItem> list = null;
		try{
			// Filters cached courses by the current ordering; any query exception leaves list
			// null.
			list = courseDao.queryRaw("where T.'ORDER_CONDITION' = " + currOrderType);
		}catch (Exception e) {
		}
		return list;
	}

	/**
	 * @param what 请求成功后发送给mHandler的消息:2,刷新数据;3,上拉加载数据
	 */
	private void getListDataFromNet(final int what){
		// Page, page size, ordering and ad flag come from the fields, so callers set currPage and
		// currLoadAd before calling.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderBy", currOrderType);
		params.put("loadAd",currLoadAd);
		params.put("page", currPage);
		params.put("pageSize", PAGE_SIZE);
		String url = VolleyUtil.getAbsolutUrl("http://api.courses.example/v3/getExcellentCourse/",params);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ResponseCourseEntity re = null;
						try {
							try{
								re = new Gson().fromJson(response,ResponseCourseEntity.class);
							}catch (Exception e) {
								LogUtil.e("BaseFragment","JSON解析失败："+ response,e);
								e.printStackTrace();
							}
							if (re != null && re.isSuccess()) {
								List<ExcellentCourseItem> addList = re.getData().getList();
								addSize = addList.size();
								// An empty page leaves the current items untouched, even on a
								// refresh, so cached data stays on screen.
								if (addSize > 0) {
									if (what == 2) {
										mListItems.clear();
									}
									mListItems.addAll(addList);
								}
								
								// New ads replace the old ones only when they were requested and
								// at least one came back; clearing isInitAd lets initAdViewPager
								// rebuild the pager.
								if (currLoadAd == 1 && re.getData().getAd() != null && re.getData().getAd().size() > 0) {
									adItems = re.getData().getAd();
									isInitAd = false;
									initAdViewPager();
								}
								mHandler.sendEmptyMessage(what);
							} else {
								// A failed parse leaves re null and is reported with message 5
								// like a server failure.
								mHandler.sendEmptyMessage(5);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("BaseFragment","Json 解析失败,response:"+ response);
							mHandler.sendEmptyMessage(5);
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e("BaseFragment",error.getMessage(), error);
						mHandler.sendEmptyMessage(5);
					}
				});
		RequestManager.getRequestQueue().add(stringRequest);
	}

	/**
	 * 初始化职业选择表格按钮
	 */
	private void initCareerGrid() {
		// The grid is rebuilt from scratch on each call, removing earlier rows.
		gridLayout = (ViewGroup) careerView.findViewById(R.id.career_layout);
		gridLayout.removeAllViews();
		// Each cell takes a quarter of the screen width, giving four cells per row.
		int width = ScreenUtils.getScreenWidth(mContext) / 4;
		boolean showMore = true;
		// Up to seven careers plus a More cell. Example: 3 careers gives max 4, one row ending in
		// More; 10 careers keeps max 8, two rows with careers 0 to 6 and More last.
		int max = 8;
		if (mGridItems.size() < MAX_CAREER_COUNT - 1) {
			max = mGridItems.size() + 1;
		}

		LinearLayout row = null;
		for (int i = 0; i < max; i++) {
			if (i % 4 == 0) {// 每一行添加进去
				row = new LinearLayout(mContext);
				gridLayout.addView(row);
			}
			View child = inflater.inflate(R.layout.item_index_grid_career,null);
			LinearLayout itemLayout = (LinearLayout) child.findViewById(R.id.career_grid_item);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
			lp.width = width;
			CircleImageView img = (CircleImageView) child.findViewById(R.id.career_grid_item_img);
			TextView name = (TextView) child.findViewById(R.id.career_grid_item_name);
			// showMore is always true here, so the last cell is always More.
			if (i == max - 1 && showMore) {
				img.setImageResource(R.drawable.ic_more);
				img.setBackgroundResource(R.drawable.bg_circle_blue_light);
				img.setBorderWidth(0);
				name.setText(mContext.getString(R.string.txt_more));
				// A null item tells CareerItemClickListener to open the full career list.
				child.setOnClickListener(new CareerItemClickListener(null));
			} else {
				CareerCourseItem item = mGridItems.get(i);
				child.setOnClickListener(new CareerItemClickListener(item));
				name.setText(item.getName());
				// A URL that is empty or ends in a slash has no file name, so the default image is
				// used instead.
				if (!TextUtils.isEmpty(item.getImg_url())&& !item.getImg_url().endsWith("/")) {
					try{
						img.setDefaultImageResId(R.drawable.dft_career);
						img.setErrorImageResId(R.drawable.dft_career);
						img.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()),RequestManager.getImageLoader());
					}catch (Exception e) {
						LogUtil.e("Volley","利用NetworkImageView加载图片失败");
						img.setImageResource(R.drawable.dft_career);
						e.printStackTrace();
					}
				} else {
					img.setImageResource(R.drawable.dft_career);
				}
			}
			row.addView(child);
		}

	}

	/**
	 * 初始化表格数据:
	 * 若无数据，联网获取
	 * 若有数据，直接显示
	 */
	private void initGridData() {
		LogUtil.d("BaseFragment","初始化数据");
		if (mGridItems == null) {
			mGridItems = new ArrayList<CareerCourseItem>(0);
		}
		LogUtil.d("BaseFragment","1从数据库中加载数据");
		// getDataFromDB replaces mGridItems with the cached careers, so the size check below sees
		// the cache.
		getDataFromDB();
		if (mGridItems.size() == 0) {
			LogUtil.d("BaseFragment","1.1数据库中无数据,判断网络是否可用");
			if (NetworkUtil.isConnected(mContext)) {
				LogUtil.d("BaseFragment","1.1.1从网络加载数据");
				// When offline with an empty cache, the grid is left undrawn and nothing is shown
				// to the user.
				getDataFromNet(2);
			} else {
				LogUtil.d("BaseFragment","1.1.2告知网络错误");
			}
		} else {
			initCareerGrid();
		}
	}

	/**
	 * 从数据库中获取初始化信息
	 */
	private void getDataFromDB() {
		LogUtil.d("BaseFragment","1.从数据库中加载数据");
		mGridItems = careerDao.loadAll();
		LogUtil.d("BaseFragment","数据库中记录数:" + mGridItems.size());
	}

	/**
	 * 从网络上加载数据
	 * @param what 为后续依赖操作作标记
	 */
	private void getDataFromNet(final int what) {
		Map<String, Object> qparams = new HashMap<String, Object>();
		// Asks for seven careers, matching the seven career cells next to More.
		qparams.put("count", 7);
		String url = VolleyUtil.getAbsolutUrl("http://api.courses.example/v3/getCareerCourse/",qparams);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ResponseCareerEntity re = null;
						try {
							re = new Gson().fromJson(response,ResponseCareerEntity.class);
						} catch (Exception e) {
							LogUtil.e("BaseFragment","JSON解析失败："+ response,e);
							e.printStackTrace();
						}
						if (re != null && re.isSuccess()) {
							// The downloaded list replaces mGridItems, and message 2 draws it and
							// later saves it.
							mGridItems = re.getData().getList();
							mHandler.sendEmptyMessage(what);
						} else {
							mHandler.sendEmptyMessage(5);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e("BaseFragment",error.getMessage(), error);
						mHandler.sendEmptyMessage(5);
					}
				});
		RequestManager.getRequestQueue().add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the error layout hides it and runs the whole cache-then-network load again.
		case R.id.net_error_layout_index_course://加载数据
			displayNetErrorLayout(false);
			initData();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initComponent() {
		// The pull list is set up before the ad pager is looked up from adView.
		initPullList();
		adViewPager = (MyInfiniteViewPager) adView.findViewById(R.id.vp_index_ad);
		netErrorLayout = root.findViewById(R.id.net_error_layout_index_course);
		netErrorLayout.setOnClickListener(this);
	}

	/**
	 * 初始化广告栏
	 */
	private void initAdViewPager() {
		// The pager, dots and listeners are built once, and rebuilt when a network load brings
		// new ads. Other later calls only log.
		if (isInitAd) {
			LogUtil.w("BaseFragment","The AD Layout has init");
		} else {
			hasInitAd = true;
			isInitAd = true;
			mImageViews = new NetworkImageView[adItems.size()];
			for (int i = 0; i < adItems.size(); i++) {
				NetworkImageView img = new NetworkImageView(mContext);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				String imgUrl = adItems.get(i).getUrl();
				try{
					img.setDefaultImageResId(R.drawable.dft_ad);
					img.setErrorImageResId(R.drawable.dft_ad);
					img.setImageUrl(VolleyUtil.encodeImageUrl(imgUrl),RequestManager.getImageLoader());
				}catch (Exception e) {
					LogUtil.e("Volley/Debug","利用NetworkImageView加载图片失败");
					img.setImageResource(R.drawable.dft_ad);
					e.printStackTrace();
				}
				mImageViews[i] = img;
			}
			MyInfinitePagerAdapter mAdapter = new MyInfinitePagerAdapter(mImageViews);
			adViewPager.setAdapter(mAdapter);
			// Starts at a multiple of the ad count, so position modulo count is 0 and matches dot
			// 0 lit by initDots; for 3 ads the pager starts at 150.
			adViewPager.setCurrentItem(adItems.size() * 50);

			// One dot per ad, rebuilt together with the pager.
			initDots(adItems.size());
			// 设置图片滚动动画监听事件,当图片滚动时改变点的变化情况
			adViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// 高亮当前页对应的指示点
					for (int i = 0; i < dots.length; i++) {
						// Pager positions map to ads by modulo; with 3 ads, position 151 lights
						// dot 1.
						if (i == (position % adItems.size())) {
							dots[i].setImageResource(R.drawable.ic_dot_on);
						} else {
							dots[i].setImageResource(R.drawable.ic_dot_normal);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			// Tells a tap from a swipe: a release within 10 px of the press on both axes and under
			// 300 ms opens the current ad.
			adViewPager.setOnTouchListener(new View.OnTouchListener() {
				float downX, downY;
				long downTime;
				final long TIME_OUT = 300;
				final int MAX_DISPLACEMENT = 10;

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						downY = event.getY();
						downTime = System.currentTimeMillis();
						break;

					case MotionEvent.ACTION_UP:
						if (Math.abs(downX - event.getX()) < MAX_DISPLACEMENT
								&& Math.abs(downY - event.getY()) < MAX_DISPLACEMENT
								&& System.currentTimeMillis() - downTime < TIME_OUT) {// 触发单击事件
							LogUtil.d("BaseFragment","**************触发单击事件***************");
							// The same modulo mapping as the dots picks the ad under the finger.
							AdItem ad = adItems.get(adViewPager.getCurrentItem()% adItems.size());
							// 跳转详情时，应停止自动切换，以免在后台切换广告
							stopAdAutoScroll();
							jumpAdDetail(ad);
						}
						break;

					default:
						break;
					}

					// Every event is still passed to the pager, so swipes keep working after a tap
					// is detected.
					return adViewPager.onTouchEvent(event);
				}
			});
			
			startAdAutoScroll();
			// Hands the built pager to the host activity through mListener.
			mListener.setAdViewPager(adViewPager);
		}
	}

	/**
	 * Ad type 0 opens a course and type 1 a career; any other type does nothing. Only the target
	 * id and name are filled in, so the opened screen gets an item without an image.
	 */
	protected void jumpAdDetail(AdItem ad) {
		switch (ad.getAd_type()) {
		case 0:
			ExcellentCourseItem courseItem = new ExcellentCourseItem();
			courseItem.setCourse_id(ad.getTarget_id());
			courseItem.setCourse_name(ad.getName());
			courseItem.setImg_url("");
			// A course id of -1 opens nothing, the same rule onItemClick applies.
			if (courseItem.getCourse_id() != -1L) {
				String courseJson = new Gson().toJson(courseItem);
				Intent intent = new Intent(mContext,CoursePlayingActivityVtm.class);
				intent.putExtra("COURSE_JSON", courseJson);
				mContext.startActivity(intent);
			}
			break;

		case 1:
			CareerCourseItem career = new CareerCourseItem();
			career.setCareer_id(ad.getTarget_id());
			career.setName(ad.getName());
			career.setImg_url("");
			// The local database id is set to -1 for a career built from an ad.
			career.setId(-1L);
			String careerJson = new Gson().toJson(career);
			Intent intent = new Intent(mContext,CareerDetailActivity.class);
			intent.putExtra("CAREER_JSON", careerJson);
			mContext.startActivity(intent);
			break;

		default:
			break;
		}

		if (ad.getAd_type() == 1) {
		}
	}

	/**
	 * 初始化广告点数
	 */
	private void initDots(int count) {
		ViewGroup dotLayout = (ViewGroup) adView.findViewById(R.id.ad_dot_layout);
		dotLayout.removeAllViews();
		// One LayoutParams object with 4 dp side margins is shared by all dots.
		int margin = DisplayUtil.dip2px(mContext, 4);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, 0, margin, 0);
		dots = new ImageView[count];
		ImageView dot;
		for (int i = 0; i < count; i++) {
			dot = new ImageView(mContext);
			dot.setLayoutParams(lp);
			if (i == 0) {
				dot.setImageResource(R.drawable.ic_dot_on);
			} else {
				dot.setImageResource(R.drawable.ic_dot_normal);
			}
			dotLayout.addView(dot);
			dots[i] = dot;
		}
	}

	/**
	 * 初始化列表
	 */
	private void initPullList() {
		mPullListView = (PullToRefreshListView) root.findViewById(R.id.lv_excellent_course);
		// Pull-up loading is off, but scroll loading is on, so the next page loads when scrolling
		// reaches the end and onPullUpToRefresh runs.
		mPullListView.setPullLoadEnabled(false);// 禁用上拉加载功能
		mPullListView.setScrollLoadEnabled(true);// 允许滑动加载
		mPullListView.setOnRefreshListener(this);
		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(new MyListOnTouchListener());
		// This listener also drives ad auto-scroll, so it forwards events to mPullListView.
		mListView.setOnScrollListener(this);
	}

	private class MyListOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// With at most one item, touches are consumed without being handled, so the list
			// neither scrolls nor clicks; otherwise the list view handles them itself.
			return mListItems.size() > 1 ? view.onTouchEvent(event) : true;
		}
	}

	/**
	 * Holds the career for one grid cell; a null career marks the More cell.
	 */
	private class CareerItemClickListener implements View.OnClickListener {
		private CareerCourseItem item;

		public CareerItemClickListener(CareerCourseItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (item == null) {
				Intent intent = new Intent(mContext, CareerListActivity.class);
				mContext.startActivity(intent);
			} else {
				String careerJson = new Gson().toJson(item);
				Intent intent = new Intent(mContext, CareerDetailActivity.class);
				intent.putExtra("CAREER_JSON", careerJson);
				mContext.startActivity(intent);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try {
			// The item comes from the adapter by list position; placeholders with course id -1 are
			// ignored, and any exception is only printed.
			Object obj = mListAdapter.getItem(position);
			if (obj != null) {
				ExcellentCourseItem item = (ExcellentCourseItem) obj;
				if (item.getCourse_id() != -1L) {
					String courseJson = new Gson().toJson(item);
					Intent intent = new Intent(mContext,CoursePlayingActivityVtm.class);
					intent.putExtra("COURSE_JSON", courseJson);
					mContext.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (NetworkUtil.isConnected(mContext)) {
			// A pull-down refresh reloads page 1 with ads and also refetches the career grid.
			currPage = 1;
			currLoadAd = LOAD_AD_YES;
			getListDataFromNet(2);
			getDataFromNet(2);
		} else {
			mListener.showToast(mContext.getString(R.string.txt_network_error));
			mPullListView.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (NetworkUtil.isConnected(mContext)) {
			// The page number is advanced before the request and ads are not requested for later
			// pages.
			currPage += 1;
			currLoadAd = LOAD_AD_NO;
			getListDataFromNet(3);
		} else {
			mListener.showToast(mContext.getString(R.string.txt_network_error));
			mPullListView.onPullUpRefreshComplete();
		}
	}

	private void setLastUpdateTimeFromCache() {
		// An empty stored value means no time was saved yet, so the current time is shown and
		// stored.
		String temp = (String) SharedPreferencesUtil.getParam(mContext,"lastUpdateTime_IndexFragment","");
		LogUtil.d("BaseFragment","cache time:" + temp);
		if (temp.isEmpty()) {
			setLastUpdateTime();
		} else {
			mPullListView.setLastUpdatedLabel(temp);
		}
	}

	/**
	 * Formats the current time for the pull list label and stores it for the next start.
	 */
	private void setLastUpdateTime() {
		LogUtil.d("BaseFragment","setLastUpdateTime called");
		String text = PullRefreshUtil.formatDateTime(System
				.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
		SharedPreferencesUtil.setParam(mContext,"lastUpdateTime_IndexFragment", text);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Auto-scroll runs only while the first list row is visible; any other first row stops it.
		if (firstVisibleItem == 0) {
			startAdAutoScroll();
		} else {// 广告栏滚出屏幕时停止自动滚动
			stopAdAutoScroll();
		}
		// Scroll events go on to mPullListView, which handles its scroll loading.
		mPullListView.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}
	
	/**
	 * Starts auto-scroll only when the pager has been built and the list's first visible position
	 * is 0; exceptions are ignored.
	 */
	private void startAdAutoScroll(){
		try{
			LogUtil.d("BaseFragment","startAdAutoScroll called");
			if (!isInitAd) {
				LogUtil.w("BaseFragment","广告焦点尚未初始化,禁止自动滚动");
			} else if (isInitAd && adViewPager != null) {
				if (mListView.getFirstVisiblePosition() > 0) {
					LogUtil.w("BaseFragment","广告栏已处于不可见状态,禁止自动滚动");
				} else {
					adViewPager.startAutoScroll();
				}
			} else {
				LogUtil.w("BaseFragment","广告焦点尚未初始化,禁止自动滚动");
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * Stopping needs only the pager to exist, so it can be called at any time; exceptions are
	 * ignored.
	 */
	private void stopAdAutoScroll(){
		try{
			if (adViewPager != null) {
				adViewPager.stopAutoScroll();
			}
		}catch (Exception e) {
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll state changes go on to mPullListView in the same way as scroll events.
		mPullListView.onScrollStateChanged(view, scrollState);
	}

}
