/*
 * Drives a two-page circle screen inside a ViewPager: a square feed on page 0 that can be filtered
 * by nine order labels, and the logged-in user's dynamic feed on page 1, switched by a segment
 * control in the title bar. Each list is shown first from JSON cached in CommonJsonDao under fixed
 * ids, then refreshed over HTTP through xUtils. The cache ids are 1 to 9 for the order labels, 10
 * for the recommended banner and 11 for dynamics. A successful first page is written back to the
 * cache through mHandler message 6 after LOAD_DATA_DELAY. All square requests share currPageSquare
 * and the isLoading gate, and currOrderTag picks both the cache id and the request method. An
 * animated post menu, a floating copy of the order bar and JavaScript-callable methods that open
 * detail screens complete the screen.
 */
package com.bridalia.app.v2.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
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
import com.bridalia.app.v2.activities.ActDetailActivity;
import com.bridalia.app.v2.activities.ArtDetailActivity;
import com.bridalia.app.v2.activities.AskDetailActivity;
import com.bridalia.app.v2.activities.FriendProfileActivity;
import com.bridalia.app.v2.activities.LoginActivity;
import com.bridalia.app.v2.activities.PostArticleAskActivity;
import com.bridalia.app.v2.activities.SearchActivityV2;
import com.bridalia.app.v2.activities.V3IndexActivity;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.dao.CommonJsonDao;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseDynamicEntity;
import com.bridalia.app.v2.entity.response.ResponseMyActivityEntity;
import com.bridalia.app.v2.entity.response.ResponseMyArticleEntity;
import com.bridalia.app.v2.entity.response.ResponseMyAskEntity;
import com.bridalia.app.v2.entity.response.ResponseSquareEntity;
import com.bridalia.app.v2.entity.response.ResponseSquareRecomEntity;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.adapter.DynamicListAdapterCircle;
import com.bridalia.app.v3.adapter.SquareListAdapter;
import com.bridalia.app.v3.entity.ActivityItem;
import com.bridalia.app.v3.entity.ArticleItem;
import com.bridalia.app.v3.entity.AskItem;
import com.bridalia.app.v3.entity.CommonJsonItem;
import com.bridalia.app.v3.entity.DynamicItem;
import com.bridalia.app.v3.entity.SquareItem;
import com.bridalia.app.v3.entity.SquareRecomItem;
import com.bridalia.app.v3.entity.TargetItem;
import com.bridalia.app.v3.views.SegmentView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页-麦子圈
 */
@SuppressLint("HandlerLeak")
public class IndexCircleFragmentNice extends BaseFragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	/**
	 * circleAddImg's content description doubles as the post menu's open state: "1" means
	 * expanded, and any other value is treated as collapsed by showCircleAdd.
	 */
	private ImageView circleAddImg, circleAsk, circleArticle;
	private View circlePostBtnLayout;
	private ViewPager viewPager;// 页卡内容
	private List<View> mPages;
	private PullToRefreshListView mPullListView1, mPullListView2;
	private ListView mListView1, mListView2;
	private SquareListAdapter mAdapter1;
	private DynamicListAdapterCircle mAdapter2;
	private List<SquareItem> mItems1;
	private List<DynamicItem> mItems2;
	private View unLoginPage, errorPage2, errorPage1;
	private TextView dynCountTv;
	private SegmentView segView;
	/**
	 * Indexed by ViewPager position (0 square, 1 dynamic), so onClick and the last-update-time
	 * helpers can reach the list for a page number; filled by cachePullList.
	 */
	private PullToRefreshListView[] pullListViews;
	private View[] errorPages;
	/**
	 * One page counter for every square order label; switching labels resets it to 1, pull-up
	 * increments it before the request and loadDataFailed steps it back.
	 */
	private int currPageSquare = 1;
	private int currPageDyn = 1;
	private GreenDAOManger daoManger;
	private CommonJsonDao jsonDao;
	private Resources res;
	private AccountInfo account;
	/**
	 * Set while the post-menu animation runs so repeated taps or scroll events cannot start a
	 * second, overlapping animation.
	 */
	private boolean isPlaying = false;
	private static final int TYPE_DYN = 1;
	// 请求类型:0-广场
	private static final int TYPE_SQUARE = 0;
	/**
	 * Must match one of the label strings tested in getDataFromNet and OnOrderClickListener; a
	 * label matching none of them fetches nothing and shows no cache.
	 */
	private String currOrderTag = "全部";
	private static final int PAGE_SIZE = 15;
	/**
	 * Current ViewPager position, compared with TYPE_SQUARE and TYPE_DYN to choose which list a
	 * click or resume acts on.
	 */
	private int currIndex = 0;
	/**
	 * Gate for the dynamic list only, independent of isLoading, so square and dynamic requests can
	 * run at the same time.
	 */
	private boolean isLoadingDynamic = false;
	private LinearLayout squareFloatOrderLayout;
	/**
	 * Delay used both for programmatic pull refreshes and for deferring the cache write after a
	 * response.
	 */
	private static final long LOAD_DATA_DELAY = 400L;
	private static final int WHAT_SHOW_POST_ICON = 0x10;
	private static final int WHAT_CALC_ORDER_MARGI = 0x11;
	private static final int DATA_TYPE_SQUARE = 0, DATA_TYPE_ARTICLE = 1,
			DATA_TYPE_ACTIVITY = 2;
	private NetworkImageView squareRecomImg1, squareRecomImg2, squareRecomImg3;
	private View squareHotView, squareOrderView;
	/**
	 * Parallel arrays: index i in orderTvs is the inline header label and index i in orderFloatTvs
	 * is the same label in the floating bar, so both are restyled together.
	 */
	private TextView orderTvs[], orderFloatTvs[];

	/**
	 * Runs on the thread that created the fragment, so cache writes and the margin retries are
	 * queued behind UI work rather than done inside the network callbacks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				try {
					CommonJsonItem cji = (CommonJsonItem) msg.obj;
					// A failure to write the cache is swallowed, so the list keeps showing the
					// freshly loaded data even if it is not persisted.
					jsonDao.coverData(cji);
				} catch (Exception e) {
				}
				break;
			case WHAT_SHOW_POST_ICON:
				showCircleAdd();
				break;
			case WHAT_CALC_ORDER_MARGI:
				try {
					calcOrderMargin();
				} catch (Exception e) {
					// If the margin calculation throws, for example because a view is not ready
					// yet, it is retried 100 ms later.
					mHandler.sendEmptyMessageDelayed(WHAT_CALC_ORDER_MARGI, 100);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Set by getDataFromNet and cleared by the square callbacks or loadDataFailed; while it is
	 * true, order label taps only show a toast.
	 */
	boolean isLoading = false;

	/**
	 * The order of calls matters: initSquareOrder reads squareFloatOrderLayout and
	 * setLastUpdateTimeFromCache reads pullListViews, so both must already be assigned by
	 * initPage1 and cachePullList before those lines run.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("BaseFragment", "IndexCareerFragment onCreateView() called");
		root = inflater
				.inflate(R.layout.fragment_index_circle_nice, container, false);
		res = mContext.getResources();
		account = AccountUtil.getLoginedAccount(mContext);
		daoManger = new GreenDAOManger(mContext);
		jsonDao = daoManger.getDaoSession().getCommonJsonDao();
		super.init();
		initSystemBar();
		// The hot and order views are inflated without a parent because they are handed to
		// SquareListAdapter in initData as extra rows of the square list.
		squareHotView = inflater.inflate(R.layout.item_square_hot, null);
		squareOrderView = inflater.inflate(R.layout.item_square_order, null);
		initSquareHot();
		initSquareOrder();
		setLastUpdateTimeFromCache(0);
		initData();
		getCupHardware();
		return root;
	}


	/**
	 * 获得CPU硬件名称
	 * 
	 * @return
	 */
	private static String getCupHardware() {
		LogUtil.d("ZengCS/Debug", "getCupHardware called");
		String hardware = "";
		try {
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String str;
			while ((str = input.readLine()) != null) {
				LogUtil.d("ZengCS/Debug", "str:" + str);
				if (str.startsWith("Hardware")) {
					// With no colon, indexOf returns -1 and substring(0) keeps the whole line.
					int i = str.indexOf(":");
					hardware = str.substring(i + 1).trim().toUpperCase();
					return hardware;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hardware;
	}

	/**
	 * Sizes the three-image recommended banner relative to the screen width, fills it from cache
	 * id 10 or from placeholders, then refreshes it from the network when connected.
	 */
	private void initSquareHot() {
		squareRecomImg1 = (NetworkImageView) squareHotView
				.findViewById(R.id.square_recom_img_1);
		squareRecomImg2 = (NetworkImageView) squareHotView
				.findViewById(R.id.square_recom_img_2);
		squareRecomImg3 = (NetworkImageView) squareHotView
				.findViewById(R.id.square_recom_img_3);

		// The banner keeps a 750:280 ratio of screen width, so a 1080 px screen gives 1080 * 280 /
		// 750 = 403 px for the left cell and 201 px for each right-hand cell.
		int height = ScreenUtils.getScreenWidth(mContext) * 280 / 750;
		// 结构: [ 1 | [ 2 | 3 ] ]
		ViewGroup layout1 = (ViewGroup) squareHotView
				.findViewById(R.id.square_recom_img_parent_1);
		ViewGroup.LayoutParams lp1 = layout1.getLayoutParams();
		lp1.height = height;

		ViewGroup layout2 = (ViewGroup) squareHotView
				.findViewById(R.id.square_recom_img_parent_2);
		ViewGroup.LayoutParams lp2 = layout2.getLayoutParams();
		lp2.height = height / 2;

		ViewGroup layout3 = (ViewGroup) squareHotView
				.findViewById(R.id.square_recom_img_parent_3);
		ViewGroup.LayoutParams lp3 = layout3.getLayoutParams();
		lp3.height = height / 2;

		// 先展示缓存数据
		CommonJsonItem item = jsonDao.load((long) 10);
		if (item != null && !TextUtils.isEmpty(item.getApiJson())) {
			ResponseSquareRecomEntity re = new Gson().fromJson(
					item.getApiJson(), ResponseSquareRecomEntity.class);
			refrehSquareRecom(re.getData().getList());
		} else {
			// Three placeholder items make sure every image slot gets a default image and a click
			// listener before any data arrives.
			List<SquareRecomItem> tempList = new ArrayList<SquareRecomItem>(3);
			tempList.add(new SquareRecomItem("http://www.circle-app.example"));
			tempList.add(new SquareRecomItem("http://www.circle-app.example"));
			tempList.add(new SquareRecomItem("http://www.circle-app.example"));
			refrehSquareRecom(tempList);
		}

		// 再刷新热点数据
		if (NetworkUtil.isConnected(mContext)) {
			getSquareRecom();
		}
	}

	/**
	 * Fetches the recommended banner. A non-empty result is cached under id 10 after
	 * LOAD_DATA_DELAY and drawn at once; a network failure leaves the current banner unchanged.
	 */
	private void getSquareRecom() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("androidVersion",
				String.valueOf(V3IndexActivity.vCode));
		params.addQueryStringParameter("client", "android");

		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 stops xUtils from answering this GET from its own HTTP cache, so
		// every call goes to the server.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, "https://api.circle-app.example/v3/getCircleRecom/",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d("BaseFragment",
								"JSON--->" + responseInfo.result);
						ResponseSquareRecomEntity re = null;
						try {
							re = new Gson().fromJson(responseInfo.result,
									ResponseSquareRecomEntity.class);
						} catch (Exception e) {
							LogUtil.e("JSON/Error", "JSON Formate Error,JSON:"
									+ responseInfo.result, e);
						}

						if (re != null && re.isSuccess()) {
							// An empty list is not cached, so the last non-empty banner stays in
							// the database; refrehSquareRecom then returns without changing the
							// images.
							if (re.getData().getList() != null
									&& re.getData().getList().size() > 0) {
								CommonJsonItem cji = new CommonJsonItem();
								cji.setId((long) 10);
								cji.setApiName("http://api.circle-app.example/v3/getCircleRecom/");
								cji.setApiJson(responseInfo.result);
								cji.setDesc("麦子圈-广场-推荐");
								Message msg = mHandler.obtainMessage(6);
								msg.obj = cji;
								mHandler.sendMessageDelayed(msg,
										LOAD_DATA_DELAY);
							}

							refrehSquareRecom(re.getData().getList());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Binds item c of the list to image slot c in order and attaches a click listener carrying
	 * that item. A null or empty list returns early, and with fewer than three items the remaining
	 * slots keep their previous image and listener.
	 */
	private void refrehSquareRecom(List<SquareRecomItem> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		NetworkImageView imgs[] = { squareRecomImg1, squareRecomImg2,
				squareRecomImg3 };
		int c = 0;
		for (SquareRecomItem item : list) {
			String imgUrl = item.getImg_url();
			NetworkImageView img = imgs[c];
			img.setOnClickListener(new OnRecomClickListener(item));
			// If URL encoding or image loading throws, the default and error images are still set
			// so the slot does not stay blank.
			try {
				img.setDefaultImageResId(R.drawable.dft_img_recom);
				img.setErrorImageResId(R.drawable.dft_img_recom);
				img.setImageUrl(VolleyUtil.encodeImageUrl(imgUrl),
						RequestManager.getImageLoader());
			} catch (Exception e) {
				img.setDefaultImageResId(R.drawable.dft_img_recom);
				img.setErrorImageResId(R.drawable.dft_img_recom);
			}
			c++;
		}
	}

	/**
	 * 快捷排序初始化
	 */
	private void initSquareOrder() {
		// Labels come from the circle_square_order string array: entries 0 to 4 go into the first
		// row and entries 5 and later into the second row at child c - 5, so entry 6 lands in row
		// 2, child 1. Each label is set on both the inline header and the floating bar.
		orderTvs = new TextView[9];
		orderFloatTvs = new TextView[9];
		LinearLayout row1_1 = (LinearLayout) squareOrderView
				.findViewById(R.id.square_order_row_1);
		LinearLayout row1_2 = (LinearLayout) squareOrderView
				.findViewById(R.id.square_order_row_2);
		LinearLayout row2_1 = (LinearLayout) squareFloatOrderLayout
				.findViewById(R.id.square_order_row_1);
		LinearLayout row2_2 = (LinearLayout) squareFloatOrderLayout
				.findViewById(R.id.square_order_row_2);
		String[] orders = res.getStringArray(R.array.circle_square_order);
		int c = 0;
		TextView tv1, tv2;
		for (String order : orders) {
			if (c <= 4) {
				tv1 = (TextView) row1_1.getChildAt(c);
				tv1.setText(order);
				tv2 = (TextView) row2_1.getChildAt(c);
				tv2.setText(order);
			} else {
				tv1 = (TextView) row1_2.getChildAt(c - 5);
				tv1.setText(order);
				tv2 = (TextView) row2_2.getChildAt(c - 5);
				tv2.setText(order);
			}

			// Each copy gets its own listener for the same label, so tapping either bar selects
			// the same order.
			tv1.setOnClickListener(new OnOrderClickListener(order));
			tv2.setOnClickListener(new OnOrderClickListener(order));

			orderTvs[c] = tv1;
			orderFloatTvs[c] = tv2;
			c++;
		}
		// Margins can only be computed once the labels have been measured; calcOrderMargin
		// reschedules itself until their widths are known.
		mHandler.sendEmptyMessage(WHAT_CALC_ORDER_MARGI);
	}

	/**
	 * Handles a tap on an order label: collapses the post menu, records the label, resets paging,
	 * highlights the matching label in both bars and shows that label's cached list.
	 */
	private class OnOrderClickListener implements View.OnClickListener {

		private String order;

		public OnOrderClickListener(String order) {
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			// While a square request is in flight, a label change is refused, so a late response
			// cannot overwrite the list of a newly chosen label.
			if (!isLoading) {
				// 立即隐藏发布按钮
				String flag = String.valueOf(circleAddImg
						.getContentDescription());
				if ("1".equals(flag)) {
					showCircleAdd();
				}

				currOrderTag = order;
				currPageSquare = 1;
				TextView tv1, tv2;
				// Matching is by label text, and the selected label is disabled in both bars so
				// tapping it again does nothing.
				for (int i = 0; i < orderTvs.length; i++) {
					tv1 = orderTvs[i];
					tv2 = orderFloatTvs[i];
					if (order.equals(tv1.getText())) {
						tv1.setBackgroundResource(R.drawable.bg_corner_blue_2dp);
						tv2.setBackgroundResource(R.drawable.bg_corner_blue_2dp);
						tv1.setTextColor(0xFFFFFFFF);
						tv2.setTextColor(0xFFFFFFFF);
						tv1.setEnabled(false);
						tv2.setEnabled(false);
					} else {
						try {
							tv1.setBackgroundResource(R.color.transparent);
							tv2.setBackgroundResource(R.color.transparent);
						} catch (Exception e) {
						}
						tv1.setTextColor(Color.parseColor("#999999"));
						tv2.setTextColor(Color.parseColor("#999999"));
						tv1.setEnabled(true);
						tv2.setEnabled(true);
					}
				}

				// 先显示缓存(刷新接口)
				if ("全部".equals(currOrderTag)) {
					displayCacheData(1);
				} else if ("学习问答".equals(currOrderTag)) {
					displayCacheData(2);
				} else if ("就业故事".equals(currOrderTag)) {
					displayCacheData(3);
				} else if ("技术文章".equals(currOrderTag)) {
					displayCacheData(4);
				} else if ("吐槽".equals(currOrderTag)) {
					displayCacheData(5);
				} else if ("麦子新闻".equals(currOrderTag)) {
					displayCacheData(6);
				} else if ("新课上线".equals(currOrderTag)) {
					displayCacheData(7);
				} else if ("麦子活动".equals(currOrderTag)) {
					displayCacheData(8);
				} else if ("麦子公开课".equals(currOrderTag)) {
					displayCacheData(9);
				}
			} else {
				mListener.showToast("正在加载...");
			}
		}
	}

	/**
	 * 计算列表的宽度，调整文本控件间隔
	 */
	private void calcOrderMargin() {
		if (orderTvs[0].getWidth() != 0) {
			int rowWidth = ScreenUtils.getScreenWidth(mContext)
					- res.getDimensionPixelSize(R.dimen.gap_size_normal) * 2;
			LogUtil.d("ZengCS/Debug", "rowWidth --> " + rowWidth);
			int w1 = orderTvs[0].getWidth();
			int w2 = orderTvs[1].getWidth();
			int w3 = orderTvs[5].getWidth();
			int w4 = orderTvs[8].getWidth();
			// Example: with rowWidth 1020, w1 120 and w2 160, margin1 = (1020 - 240 - 480) / 4 =
			// 75 px.
			int margin1 = (rowWidth - w1 * 2 - w2 * 3) / 4;
			// Example: with rowWidth 1020, w3 150 and w4 200, margin2 = (1020 - 450 - 200) / 3 =
			// 123 px.
			int margin2 = (rowWidth - w3 * 3 - w4) / 3;
			LogUtil.d("ZengCS/Debug", "margin1 --> " + margin1);
			LogUtil.d("ZengCS/Debug", "margin2 --> " + margin2);
			for (int i = 0; i < orderTvs.length; i++) {
				TextView tv1 = orderTvs[i];
				TextView tv2 = orderFloatTvs[i];
				LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) tv1
						.getLayoutParams();
				LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) tv2
						.getLayoutParams();
				if (i > 0 && i < 5) {
					lp1.setMargins(margin1, 0, 0, 0);
					lp2.setMargins(margin1, 0, 0, 0);
				} else if (i > 5) {
					lp1.setMargins(margin2, 0, 0, 0);
					lp2.setMargins(margin2, 0, 0, 0);
				}
				tv1.setLayoutParams(lp1);
				tv2.setLayoutParams(lp2);
			}
			// Clears any retry still queued, so the layout is not recomputed again after a
			// successful pass.
			mHandler.removeMessages(WHAT_CALC_ORDER_MARGI);
		} else {
			LogUtil.d("ZengCS/Debug", "尚未获取到宽度!!!!!");
			// A width of 0 means layout has not happened yet, so the check repeats every 100 ms
			// until the first label is measured.
			mHandler.sendEmptyMessageDelayed(WHAT_CALC_ORDER_MARGI, 100);
		}
	}

	/**
	 * 初始化状态栏
	 */
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= 19) {
			ScreenUtils.setTranslucentStatus(true, getActivity());
			ViewGroup.LayoutParams lp = titlebarView.getLayoutParams();
			int height = res
					.getDimensionPixelSize(R.dimen.theme_titlebar_height);
			int top = ScreenUtils.getStatusHeight(mContext);
			lp.height = height + top;
			titlebarView.setPadding(0, top, 0, 0);
		}
	}

	/**
	 * Screen width minus the normal gap on both sides, for example 1080 - 2 * 30 = 1020 px; the
	 * square adapter uses it to lay out image rows.
	 */
	private int getAskImgListLayoutWidth() {
		int width = ScreenUtils.getScreenWidth(mContext);
		int padding = res.getDimensionPixelSize(R.dimen.gap_size_normal);
		return width - padding * 2;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		LogUtil.d("BaseFragment", "初始化数据");
		if (mItems1 == null) {
			mItems1 = new ArrayList<SquareItem>(0);
		}
		mAdapter1 = new SquareListAdapter(mContext, mItems1,
				getAskImgListLayoutWidth(), squareHotView, squareOrderView);
		mListView1.setAdapter(mAdapter1);
		if (mItems2 == null) {
			mItems2 = new ArrayList<DynamicItem>(0);
		}

		initSquareList(1);
	}

	/**
	 * 根据类型展示缓存列表
	 * 
	 * @param id
	 */
	private void displayCacheData(long id) {
		if (mItems1 != null && mItems1.size() > 0) {
			mItems1.clear();
			mAdapter1.notifyDataSetChanged(mItems1);
		}

		CommonJsonItem item = jsonDao.load(id);
		if (item != null && !TextUtils.isEmpty(item.getApiJson())) {
			// Id 1 is already in square form; ids 2, 3–7 and 8–9 go through askToSquare,
			// artToSquare and actToSquare, the same converters the network callbacks use.
			if (id == 1) {
				ResponseSquareEntity re = new Gson().fromJson(
						item.getApiJson(), ResponseSquareEntity.class);
				mItems1.addAll(re.getData().getList());

			} else if (id == 2) {
				ResponseMyAskEntity re = new Gson().fromJson(item.getApiJson(),
						ResponseMyAskEntity.class);
				mItems1.addAll(askToSquare(re.getData().getList()));

			} else if (id >= 3 && id <= 7) {
				ResponseMyArticleEntity re = new Gson().fromJson(
						item.getApiJson(), ResponseMyArticleEntity.class);
				mItems1.addAll(artToSquare(re.getData().getList()));

			} else if (id == 8 || id == 9) {
				ResponseMyActivityEntity re = new Gson().fromJson(
						item.getApiJson(), ResponseMyActivityEntity.class);
				mItems1.addAll(actToSquare(re.getData().getList()));

			}

			if (mAdapter1 == null) {
				mAdapter1 = new SquareListAdapter(mContext, mItems1,
						getAskImgListLayoutWidth(), squareHotView,
						squareOrderView);
				mListView1.setAdapter(mAdapter1);
			} else {
				mAdapter1.notifyDataSetChanged(mItems1);
			}
			// If the list was scrolled, the view jumps back to position 1 so the new content
			// starts at the top and is not seen from mid-list.
			if (mListView1.getFirstVisiblePosition() > 0) {
				mListView1.setSelection(1);
			}
			// Cached data says nothing about later pages, so loading more is re-enabled after a
			// reset that an empty earlier page may have turned off.
			mPullListView1.setHasMoreData(true);
		} else {
			if (NetworkUtil.isConnected(mContext)) {
				if (currPageSquare == 1 && mItems1 != null
						&& mItems1.size() > 0) {
					mItems1.clear();
					mAdapter1.notifyDataSetChanged(mItems1);
				}
				getDataFromNet();
			} else {
				mListener.showToast(getString(R.string.txt_network_error));
			}
		}
	}

	/**
	 * 我的动态初始化
	 */
	private void initDynamicList() {
		if (account == null) {
			unLoginPage.setVisibility(View.VISIBLE);
		} else {
			// 先读取缓存
			CommonJsonItem item = jsonDao.load((long) 11);
			if (item != null && !TextUtils.isEmpty(item.getApiJson())) {
				ResponseDynamicEntity re = new Gson().fromJson(
						item.getApiJson(), ResponseDynamicEntity.class);
				mItems2.addAll(re.getData().getList());

				if (mAdapter2 == null) {
					mAdapter2 = new DynamicListAdapterCircle(mContext, mItems2,
							account.getUser_id());
					mListView2.setAdapter(mAdapter2);
				} else {
					mAdapter2.notifyDataSetChanged(mItems2);
				}
				// 异步拉取最新列表(请求数据+刷新列表)
				if (NetworkUtil.isConnected(mContext)) {
					mPullListView2.doPullRefreshing(true, LOAD_DATA_DELAY);
				}
			}

			// 再检测是否成功请求到数据
			if (NetworkUtil.isConnected(mContext)) {
				mPullListView2.doPullRefreshing(true, LOAD_DATA_DELAY);
			} else if (mItems2.size() == 0) {
				errorPage2.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 广场初始化
	 */
	private void initSquareList(long id) {
		// 先读取缓存
		CommonJsonItem item = jsonDao.load(id);
		if (item != null && !TextUtils.isEmpty(item.getApiJson())) {
			ResponseSquareEntity re = new Gson().fromJson(item.getApiJson(),
					ResponseSquareEntity.class);
			mItems1.addAll(re.getData().getList());

			if (mAdapter1 == null) {
				mAdapter1 = new SquareListAdapter(mContext, mItems1,
						getAskImgListLayoutWidth(), squareHotView,
						squareOrderView);
				mListView1.setAdapter(mAdapter1);
			} else {
				mAdapter1.notifyDataSetChanged(mItems1);
			}
			// 异步拉取最新列表(请求数据+刷新列表)
			if (NetworkUtil.isConnected(mContext)) {
				mPullListView1.doPullRefreshing(true, LOAD_DATA_DELAY);
			}
		} else {
			if (NetworkUtil.isConnected(mContext)) {
				mPullListView1.doPullRefreshing(true, LOAD_DATA_DELAY);
			} else {
				mListener.showToast(getString(R.string.txt_network_error));
			}
		}
	}

	/**
	 * 我的动态初始化
	 */
	private void initDynList() {
		if (NetworkUtil.isConnected(mContext)) {
			mPullListView2.doPullRefreshing(true, LOAD_DATA_DELAY);
		} else {
			errorPage2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获得麦子圈广场列表
	 */
	private void getSquareList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("androidVersion",
				String.valueOf(V3IndexActivity.vCode));
		params.addQueryStringParameter("client", "android");
		if (account != null) {
			params.addQueryStringParameter("userId",
					String.valueOf(account.getUser_id()));
			params.addQueryStringParameter("UUID",
					String.valueOf(account.getUUID()));
		}
		params.addQueryStringParameter("page", String.valueOf(currPageSquare));
		params.addQueryStringParameter("pageSize", String.valueOf(PAGE_SIZE));
		// For later pages the server also receives the target id of the last item shown, so paging
		// continues from the end of the current list.
		if (mItems1 != null && mItems1.size() > 0 && currPageSquare > 1) {
			try {
				// Any exception while reading the last item's target is discarded, and the request
				// then goes without last_id.
				params.addQueryStringParameter(
						"last_id",
						String.valueOf(mItems1.get(mItems1.size() - 1)
								.getTarget().getTarget_id()));
			} catch (Exception e) {
			}
		}

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, "https://api.circle-app.example/v3/getCircleSquare/", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared before parsing, so even an unparsable response reopens the gate
						// for order label taps.
						isLoading = false;
						LogUtil.d("BaseFragment",
								"JSON--->" + responseInfo.result);
						ResponseSquareEntity re = null;
						try {
							re = new Gson().fromJson(responseInfo.result,
									ResponseSquareEntity.class);
						} catch (Exception e) {
							LogUtil.e("JSON/Error", "JSON Formate Error,JSON:"
									+ responseInfo.result, e);
						}

						if (re != null && re.isSuccess()) {
							List<SquareItem> addList = re.getData().getList();
							int addSize = addList.size();
							// A first page replaces the list, and is cached only if non-empty, so
							// an empty reply never overwrites a good cache entry.
							if (currPageSquare == 1) {
								// 如果是列表第一页数据，则写入创建Message进行缓存
								if (addSize > 0) {
									CommonJsonItem cji = new CommonJsonItem();
									cji.setId((long) 1);
									cji.setApiName("http://api.circle-app.example/v3/getCircleSquare/");
									cji.setApiJson(responseInfo.result);
									cji.setDesc("麦子圈-广场-全部");
									Message msg = mHandler.obtainMessage(6);
									msg.obj = cji;
									mHandler.sendMessageDelayed(msg,
											LOAD_DATA_DELAY);
								}
								mItems1.clear();
							}
							if (addSize > 0) {
								mItems1.addAll(addList);
							}
							if (mAdapter1 == null) {
								mAdapter1 = new SquareListAdapter(mContext,
										mItems1, getAskImgListLayoutWidth(),
										squareHotView, squareOrderView);
								mListView1.setAdapter(mAdapter1);
							} else {
								mAdapter1.notifyDataSetChanged(mItems1);
							}

							mPullListView1.onPullDownRefreshComplete();
							mPullListView1.onPullUpRefreshComplete();
							setLastUpdateTime(0);

							// An empty page turns off further loading; any non-empty page, even
							// one shorter than PAGE_SIZE, leaves it on.
							if (addSize > 0) {
								mPullListView1.setHasMoreData(true);
							} else {
								mPullListView1.setHasMoreData(false);
							}
						} else {
							if (re != null
									&& !TextUtils.isEmpty(re.getMessage())) {
								mListener.showToast(String.valueOf(re
										.getMessage()));
							} else {
								mListener.showToast("数据加载失败");
							}
							// A failed first page empties the square list through
							// loadDataFailed.
							loadDataFailed();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows a toast and completes both refresh indicators,
						// then rolls back paging through loadDataFailed.
						mListener.showToast("数据加载失败");
						mPullListView1.onPullDownRefreshComplete();
						mPullListView1.onPullUpRefreshComplete();
						loadDataFailed();
					}
				});
	}

	/**
	 * 加载学习问答列表
	 */
	private void getAskList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("androidVersion",
				String.valueOf(V3IndexActivity.vCode));
		params.addQueryStringParameter("client", "android");
		if (account != null) {
			params.addQueryStringParameter("userId",
					String.valueOf(account.getUser_id()));
			params.addQueryStringParameter("UUID",
					String.valueOf(account.getUUID()));
		}
		params.addQueryStringParameter("page", String.valueOf(currPageSquare));
		params.addQueryStringParameter("pageSize", String.valueOf(PAGE_SIZE));

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, "https://api.circle-app.example/v3/getAskList/", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isLoading = false;
						LogUtil.d("BaseFragment",
								"JSON--->" + responseInfo.result);
						ResponseMyAskEntity re = null;
						try {
							re = new Gson().fromJson(responseInfo.result,
									ResponseMyAskEntity.class);
						} catch (Exception e) {
							LogUtil.e("JSON/Error", "JSON Formate Error,JSON:"
									+ responseInfo.result, e);
						}
						if (re != null && re.isSuccess()) {
							List<AskItem> addList = re.getData().getList();
							int addSize = addList.size();

							if (currPageSquare == 1) {
								if (addSize > 0) {
									CommonJsonItem cji = new CommonJsonItem();
									cji.setId((long) 2);
									cji.setApiName("http://api.circle-app.example/v3/getAskList/");
									cji.setApiJson(responseInfo.result);
									cji.setDesc("麦子圈-广场-学习问答");
									Message msg = mHandler.obtainMessage(6);
									msg.obj = cji;
									mHandler.sendMessageDelayed(msg,
											LOAD_DATA_DELAY);
								}
								mItems1.clear();
							}

							if (addSize > 0) {
								mItems1.addAll(askToSquare(addList));
							}
							if (mAdapter1 == null) {
								mAdapter1 = new SquareListAdapter(mContext,
										mItems1, getAskImgListLayoutWidth(),
										squareHotView, squareOrderView);
								mListView1.setAdapter(mAdapter1);
							} else {
								mAdapter1.notifyDataSetChanged(mItems1);
							}
							mPullListView1.onPullDownRefreshComplete();
							mPullListView1.onPullUpRefreshComplete();
							setLastUpdateTime(0);

							if (addSize > 0) {
								mPullListView1.setHasMoreData(true);
							} else {
								mPullListView1.setHasMoreData(false);
							}
						} else {
							if (re != null
									&& !TextUtils.isEmpty(re.getMessage())) {
								mListener.showToast(String.valueOf(re
										.getMessage()));
							} else {
								mListener.showToast("数据加载失败");
							}
							loadDataFailed();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mListener.showToast("数据加载失败");
						mPullListView1.onPullDownRefreshComplete();
						mPullListView1.onPullUpRefreshComplete();
						loadDataFailed();
					}
				});
	}

	/**
	 * 加载文章列表,根据 type 类型加载不同列表
	 */
	private void getArtList(final int type) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("androidVersion",
				String.valueOf(V3IndexActivity.vCode));
		params.addQueryStringParameter("client", "android");
		if (account != null) {
			params.addQueryStringParameter("userId",
					String.valueOf(account.getUser_id()));
			params.addQueryStringParameter("UUID",
					String.valueOf(account.getUUID()));
		}
		params.addQueryStringParameter("page", String.valueOf(currPageSquare));
		params.addQueryStringParameter("pageSize", String.valueOf(PAGE_SIZE));
		params.addQueryStringParameter("type", String.valueOf(type));

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, "https://api.circle-app.example/v3/getArticleList/", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isLoading = false;
						LogUtil.d("BaseFragment",
								"JSON--->" + responseInfo.result);
						ResponseMyArticleEntity re = null;
						try {
							re = new Gson().fromJson(responseInfo.result,
									ResponseMyArticleEntity.class);
						} catch (Exception e) {
							LogUtil.e("JSON/Error", "JSON Formate Error,JSON:"
									+ responseInfo.result, e);
						}
						if (re != null && re.isSuccess()) {
							List<ArticleItem> addList = re.getData().getList();
							int addSize = addList.size();

							if (currPageSquare == 1) {
								if (addSize > 0) {
									CommonJsonItem cji = new CommonJsonItem();
									cji.setApiName("http://api.circle-app.example/v3/getArticleList/");
									cji.setApiJson(responseInfo.result);
									// Type to cache id: 1→3, 2→4, 3→6, 4→7, 5→5; any other type is
									// stored under id -1, which no label reads.
									switch (type) {
									case 1:
										cji.setId((long) 3);
										cji.setDesc("麦子圈-广场-就业故事");
										break;
									case 2:
										cji.setId((long) 4);
										cji.setDesc("麦子圈-广场-技术文章");
										break;
									case 3:
										cji.setId((long) 6);
										cji.setDesc("麦子圈-广场-麦子新闻");
										break;
									case 4:
										cji.setId((long) 7);
										cji.setDesc("麦子圈-广场-新课上线");
										break;
									case 5:
										cji.setId((long) 5);
										cji.setDesc("麦子圈-广场-吐槽");
										break;
									default:
										cji.setId((long) -1);
										cji.setDesc("麦子圈-广场-空");
										break;
									}
									Message msg = mHandler.obtainMessage(6);
									msg.obj = cji;
									mHandler.sendMessageDelayed(msg,
											LOAD_DATA_DELAY);
								}
								mItems1.clear();
							}
							if (addSize > 0) {
								mItems1.addAll(artToSquare(addList));
							}
							if (mAdapter1 == null) {
								mAdapter1 = new SquareListAdapter(mContext,
										mItems1, getAskImgListLayoutWidth(),
										squareHotView, squareOrderView);
								mListView1.setAdapter(mAdapter1);
							} else {
								mAdapter1.notifyDataSetChanged(mItems1);
							}
							mPullListView1.onPullDownRefreshComplete();
							mPullListView1.onPullUpRefreshComplete();
							setLastUpdateTime(0);
							if (addSize > 0) {
								mPullListView1.setHasMoreData(true);
							} else {
								mPullListView1.setHasMoreData(false);
							}
						} else {
							if (re != null
									&& !TextUtils.isEmpty(re.getMessage())) {
								mListener.showToast(String.valueOf(re
										.getMessage()));
							} else {
								mListener.showToast("数据加载失败");
							}
							loadDataFailed();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mListener.showToast("数据加载失败");
						mPullListView1.onPullDownRefreshComplete();
						mPullListView1.onPullUpRefreshComplete();
						loadDataFailed();
					}
				});
	}

	/**
	 * Loads one page of an activity feed: type 0 caches its first page under id 8 and type 1 under
	 * id 9. Items are converted with actToSquare, and the paging and failure handling match the
	 * other square requests.
	 */
	private void getActList(final int type) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("androidVersion",
				String.valueOf(V3IndexActivity.vCode));
		params.addQueryStringParameter("client", "android");
		if (account != null) {
			params.addQueryStringParameter("userId",
					String.valueOf(account.getUser_id()));
			params.addQueryStringParameter("UUID",
					String.valueOf(account.getUUID()));
		}
		params.addQueryStringParameter("page", String.valueOf(currPageSquare));
		params.addQueryStringParameter("pageSize", String.valueOf(PAGE_SIZE));
		params.addQueryStringParameter("type", String.valueOf(type));

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, "https://api.circle-app.example/v3/getActivityList/", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isLoading = false;
						LogUtil.d("BaseFragment",
								"JSON--->" + responseInfo.result);
						ResponseMyActivityEntity re = null;
						try {
							re = new Gson().fromJson(responseInfo.result,
									ResponseMyActivityEntity.class);
						} catch (Exception e) {
							LogUtil.e("JSON/Error", "JSON Formate Error,JSON:"
									+ responseInfo.result, e);
						}
						if (re != null && re.isSuccess()) {
							List<ActivityItem> addList = re.getData().getList();
							int addSize = addList.size();

							if (currPageSquare == 1) {
								if (addSize > 0) {
									CommonJsonItem cji = new CommonJsonItem();
									cji.setApiName("http://api.circle-app.example/v3/getActivityList/");
									cji.setApiJson(responseInfo.result);
									if (type == 0) {
										cji.setId((long) 8);
										cji.setDesc("麦子圈-广场-麦子活动");
									} else if (type == 1) {
										cji.setId((long) 9);
										cji.setDesc("麦子圈-广场-麦子公开课");
									} else {
										cji.setId((long) -1);
										cji.setDesc("麦子圈-广场-空");
									}
									Message msg = mHandler.obtainMessage(6);
									msg.obj = cji;
									mHandler.sendMessageDelayed(msg,
											LOAD_DATA_DELAY);
								}
								mItems1.clear();
							}
							if (addSize > 0) {
								mItems1.addAll(actToSquare(addList));
							}
							if (mAdapter1 == null) {
								mAdapter1 = new SquareListAdapter(mContext,
										mItems1, getAskImgListLayoutWidth(),
										squareHotView, squareOrderView);
								mListView1.setAdapter(mAdapter1);
							} else {
								mAdapter1.notifyDataSetChanged(mItems1);
							}
							mPullListView1.onPullDownRefreshComplete();
							mPullListView1.onPullUpRefreshComplete();
							setLastUpdateTime(0);
							if (addSize > 0) {
								mPullListView1.setHasMoreData(true);
							} else {
								mPullListView1.setHasMoreData(false);
							}
						} else {
							if (re != null
									&& !TextUtils.isEmpty(re.getMessage())) {
								mListener.showToast(String.valueOf(re
										.getMessage()));
							} else {
								mListener.showToast("数据加载失败");
							}
							loadDataFailed();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mListener.showToast("数据加载失败");
						mPullListView1.onPullDownRefreshComplete();
						mPullListView1.onPullUpRefreshComplete();
						loadDataFailed();
					}
				});
	}

	/**
	 * Clears the loading gate and completes the pull header and footer. A failed later page steps
	 * currPageSquare back and keeps the list. A failed first page empties the square list.
	 */
	private void loadDataFailed() {
		isLoading = false;
		mPullListView1.onPullDownRefreshComplete();
		mPullListView1.onPullUpRefreshComplete();
		// Example: a pull-up moves currPageSquare from 2 to 3; if page 3 fails it returns to 2, so
		// the next pull-up asks for page 3 again.
		if (currPageSquare > 1) {
			currPageSquare--;
		} else if (mItems1 != null && mItems1.size() > 0) {
			mItems1.clear();
			mAdapter1.notifyDataSetChanged(mItems1);
		}
	}

	/**
	 * 将活动列表转换为广场列表数据
	 * 
	 * @param artList
	 * @return
	 */
	private List<SquareItem> actToSquare(List<ActivityItem> artList) {
		List<SquareItem> temp = new ArrayList<SquareItem>();
		SquareItem s;
		TargetItem t;

		for (ActivityItem a : artList) {
			s = new SquareItem();
			t = new TargetItem();
			s.setAvatar(a.getAvatar());
			s.setUser_id(a.getUser_id());
			s.setNickname(a.getNickname());
			s.setHappen_time(a.getHappen_time());

			t.setTarget_id(a.getActivity_id());
			// orderTag只是一个标识符,
			t.setChild_type(currOrderTag);
			t.setTitle(a.getTitle());
			t.setTarget_img(a.getImg_url());
			t.setIs_free(a.getIs_free());
			t.setLocation(a.getLocation());
			t.setSign_count(a.getSign_count());
			t.setTarget_type(3);
			t.setSign_state(a.getSign_state());
			s.setTarget(t);
			temp.add(s);
		}
		return temp;
	}

	/**
	 * 将文章列表转换为广场列表数据
	 * 
	 * @param artList
	 * @return
	 */
	private List<SquareItem> artToSquare(List<ArticleItem> artList) {
		List<SquareItem> temp = new ArrayList<SquareItem>();
		SquareItem s;
		TargetItem t;

		for (ArticleItem a : artList) {
			s = new SquareItem();
			t = new TargetItem();
			s.setAvatar(a.getAvatar());
			s.setUser_id(a.getUser_id());
			s.setUser_type(a.getUser_type());
			s.setNickname(a.getNickname());
			s.setHappen_time(a.getHappen_time());
			s.setPraise_count(a.getPraise_count());
			s.setReply_count(a.getReply_count());
			s.setWatch_count(a.getWatch_count());
			s.setScope(a.getScope());
			s.setFrom_device(a.getFrom_device());

			t.setTarget_id(a.getArticle_id());
			// orderTag只是一个标识符,
			t.setChild_type(currOrderTag);
			t.setTitle(a.getTitle());
			t.setContent_desc(a.getContent_desc());
			t.setTarget_img(a.getImg());
			t.setTarget_type(2);

			s.setTarget(t);
			temp.add(s);
		}
		return temp;
	}

	/**
	 * 将问答列表转换为广场列表数据
	 * 
	 * @param askList
	 * @return
	 */
	private List<SquareItem> askToSquare(List<AskItem> askList) {
		List<SquareItem> temp = new ArrayList<SquareItem>();
		SquareItem s;
		TargetItem t;

		for (AskItem a : askList) {
			s = new SquareItem();
			t = new TargetItem();

			s.setAvatar(a.getAvatar());
			s.setUser_type(a.getType());
			s.setSource(a.getSource());
			s.setHappen_time(a.getHappen_time());
			s.setNickname(a.getNickname());
			s.setPraise_count(a.getPraise_count());
			s.setReply_count(a.getReply_count());
			s.setWatch_count(a.getWatch_count());
			s.setScope(a.getScope());
			s.setUser_id(a.getUser_id());
			s.setFrom_device(a.getFrom_device());

			t.setTarget_id(a.getAsk_id());
			// orderTag只是一个标识符,
			t.setChild_type(currOrderTag);
			t.setTitle(a.getTitle());
			t.setImg_urls(a.getImg_urls());
			t.setSmall_img_urls(a.getSmall_img_urls());
			t.setLast_reply(a.getLast_reply());
			t.setTarget_type(1);
			s.setTarget(t);
			temp.add(s);
		}
		return temp;
	}

	/**
	 * 获得麦子圈动态列表
	 */
	private void getDynList() {
		if (isLoadingDynamic) {
			return;
		}
		if (account == null) {
			unLoginPage.setVisibility(View.VISIBLE);
			isLoadingDynamic = false;
			return;
		} else {
			unLoginPage.setVisibility(View.GONE);
			isLoadingDynamic = true;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("client", "android");
		params.addQueryStringParameter("androidVersion",
				String.valueOf(V3IndexActivity.vCode));
		params.addQueryStringParameter("userId",
				String.valueOf(account.getUser_id()));
		params.addQueryStringParameter("UUID", account.getUUID());
		params.addQueryStringParameter("page", String.valueOf(currPageDyn));
		params.addQueryStringParameter("pageSize", String.valueOf(PAGE_SIZE));

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, "https://api.circle-app.example/v3/getDynamic/",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						isLoadingDynamic = true;
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d("BaseFragment",
								"JSON--->" + responseInfo.result);
						ResponseDynamicEntity re = null;
						try {
							re = new Gson().fromJson(responseInfo.result,
									ResponseDynamicEntity.class);
						} catch (Exception e) {
							LogUtil.e("BaseFragment",
									"JSON解析失败：" + responseInfo.result, e);
							e.printStackTrace();
						}

						// On a reply that fails or cannot be parsed, the list is kept as is; the
						// error page is shown only on a network failure with an empty list.
						if (re != null && re.isSuccess()) {
							List<DynamicItem> addList = re.getData().getList();
							int addSize = addList.size();

							if (currPageDyn == 1) {
								if (addSize > 0) {
									CommonJsonItem cji = new CommonJsonItem();
									cji.setId((long) 11);
									cji.setApiName("http://api.circle-app.example/v3/getDynamic/");
									cji.setApiJson(responseInfo.result);
									cji.setDesc("麦子圈-动态");
									Message msg = mHandler.obtainMessage(6);
									msg.obj = cji;
									mHandler.sendMessageDelayed(msg,
											LOAD_DATA_DELAY);
								}
								mItems2.clear();
							}

							if (addSize > 0) {
								mItems2.addAll(addList);
							}
							if (mAdapter2 == null) {
								mAdapter2 = new DynamicListAdapterCircle(
										mContext, mItems2, account.getUser_id());
								mListView2.setAdapter(mAdapter2);
							} else {
								mAdapter2.notifyDataSetChanged(mItems2);
							}
							mPullListView2.onPullDownRefreshComplete();
							mPullListView2.onPullUpRefreshComplete();
							setLastUpdateTime(1);

							if (addSize > 0) {
								mPullListView2.setHasMoreData(true);
							} else {
								mPullListView2.setHasMoreData(false);
							}

							// 通知信息加载完成后再清空通知和保存的数据
							clearNotification();

						} else {
							if (re != null) {
								LogUtil.d("BaseFragment", re.getMessage());
							}
							mListener.showToast("数据加载失败");
							mPullListView2.onPullDownRefreshComplete();
							mPullListView2.onPullUpRefreshComplete();
						}

						// Reset at the end of both success and server-error handling, so the next
						// pull can request again.
						isLoadingDynamic = false;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mListener.showToast("数据加载失败");
						mPullListView2.onPullDownRefreshComplete();
						mPullListView2.onPullUpRefreshComplete();
						isLoadingDynamic = false;
						if (mItems2 == null || mItems2.size() <= 0) {
							errorPage2.setVisibility(View.VISIBLE);
						}
					}

				});
	}

	/**
	 * 动态加载完成后清空通知和保存的数据
	 */
	private void clearNotification() {
		try {
			NotificationManager nm = (NotificationManager) getActivity()
					.getSystemService("notification");
			nm.cancelAll();

			// 清空通知sql数据
			String whereClause = "activity = 'com.bridalia.app.DynPushReceiveActivity'";

			NotificationService.getInstance(mContext).deleteAll(whereClause);

			// 这个也得清空
			SharedPreferencesUtil.setParam(mContext, "KEY_PUSH_DYN_COUNT", 0);
			// 动态数量清0
			IndexTabFragment.instance.setTips();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("Push/Error", "清空推送消息失败", e);
		}

	}

	/**
	 * Re-reads the account because login or logout may have happened in another screen. The two
	 * refresh flags are read and then both reset to false, so each flag triggers at most one
	 * refresh. The login page and dynamic badge are then updated.
	 */
	@Override
	public void onResume() {
		super.onResume();
		account = AccountUtil.getLoginedAccount(mContext);

		// 如果发布了问答或文章，刷新对应列表
		boolean askb = false;
		boolean artb = false;
		try {
			askb = (Boolean) SharedPreferencesUtil.getParam(mContext,
					"NEED_REFRESH_ASK_LIST", false);
			artb = (Boolean) SharedPreferencesUtil.getParam(mContext,
					"NEED_REFRESH_ART_LIST", false);

			// The ask flag refreshes the square list (mPullListView1) and the article flag the
			// dynamic list (mPullListView2).
			if (askb) {
				mPullListView1.doPullRefreshing(true, LOAD_DATA_DELAY);
			}

			if (artb) {
				mPullListView2.doPullRefreshing(true, LOAD_DATA_DELAY);
			}
		} catch (Exception e) {
		}

		SharedPreferencesUtil.setParam(mContext, "NEED_REFRESH_ART_LIST", false);
		SharedPreferencesUtil.setParam(mContext, "NEED_REFRESH_ASK_LIST", false);

		// On logout the dynamic items are cleared so another user's data is not shown after the
		// next login.
		if (account == null) {
			unLoginPage.setVisibility(View.VISIBLE);
			isLoadingDynamic = false;
			if (mItems2 != null) {
				mItems2.clear();
			}
		} else {
			unLoginPage.setVisibility(View.GONE);

			// The dynamic list is fetched here only if that page is showing and still empty;
			// otherwise onPageSelected loads it when the page is opened.
			if (currIndex == TYPE_DYN
					&& (mItems2 == null || mItems2.size() == 0)) {
				getDynList();
			}

			setTips();
		}
	}

	/**
	 * Reads the pushed dynamic count from preferences and shows it on the title bar badge; 0 hides
	 * the badge.
	 */
	public void setTips() {
		// 从SharedPreferences文件读取最新的数量，有非0提示
		// 如果是0就不提示

		// 从SharedPreferences中读取数据
		int dynCount = (Integer) SharedPreferencesUtil.getParam(mContext,
				"KEY_PUSH_DYN_COUNT", 0);
		LogUtil.d("Push/Debug", "tab setTips,dynCount:" + dynCount);

		// 刷新
		refreshIsNewTips(dynCount);
	}

	/**
	 * 分页的事件
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currIndex = position;
			segView.setSelected(position);

			// A page is loaded on first visit only while its list is empty; returning to a filled
			// page keeps its items and scroll position.
			if (position == TYPE_SQUARE && mItems1.size() == 0) {
				mPullListView1.doPullRefreshing(true, LOAD_DATA_DELAY);
			} else if (position == TYPE_DYN && mItems2.size() == 0) {
				initDynamicList();
			}

			String flag = String.valueOf(circleAddImg.getContentDescription());
			if ("1".equals(flag)) {
				showCircleAdd();
			}

			displayPostBtn(position);
		}

	}

	/**
	 * Refresh handler for the square list only. Pull-down restarts at page 1 for the current label
	 * and also refreshes the banner; pull-up requests the next page. Offline, both only show a
	 * toast and close the indicator.
	 */
	private class MyPullListener implements
			PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			if (!NetworkUtil.isConnected(mContext)) {
				mListener.showToast(getString(R.string.txt_network_error));
				mPullListView1.onPullDownRefreshComplete();
			} else {
				currPageSquare = 1;
				getDataFromNet();

				// 刷新"热点"列表
				getSquareRecom();
			}

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!NetworkUtil.isConnected(mContext)) {
				mListener.showToast(getString(R.string.txt_network_error));
				mPullListView1.onPullUpRefreshComplete();
			} else {
				// The page is advanced before the request. A failed request steps it back.
				currPageSquare++;
				getDataFromNet();
			}
		}

	}

	/**
	 * Slides the post button 100 px relative to where it is now: left and fading in for page 0,
	 * right and fading out otherwise. Starting at 0, opening page 1 moves it to 100 and hides it,
	 * and returning to page 0 brings it back to 0.
	 */
	private void displayPostBtn(int position) {
		float currX = circlePostBtnLayout.getTranslationX();
		ObjectAnimator trans;
		ObjectAnimator alpha;
		if (position == 0) {
			trans = ObjectAnimator.ofFloat(circlePostBtnLayout, "translationX",
					currX, currX - 100);
			alpha = ObjectAnimator
					.ofFloat(circlePostBtnLayout, "alpha", 0f, 1f);
		} else {
			trans = ObjectAnimator.ofFloat(circlePostBtnLayout, "translationX",
					currX, currX + 100);
			alpha = ObjectAnimator
					.ofFloat(circlePostBtnLayout, "alpha", 1f, 0f);
		}
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(trans).with(alpha);
		animSet.setDuration(200);
		animSet.start();
	}

	/**
	 * Stores the two lists and their error pages by page position so code indexed by currIndex or
	 * type can reach the right one.
	 */
	private void cachePullList() {
		pullListViews = new PullToRefreshListView[2];
		pullListViews[0] = mPullListView1;
		pullListViews[1] = mPullListView2;

		errorPages = new View[2];
		errorPages[0] = errorPage1;
		errorPages[1] = errorPage2;
	}

	/**
	 * 刷新数据
	 */
	private void getDataFromNet() {
		isLoading = true;
		if ("全部".equals(currOrderTag)) {
			getSquareList();
		} else if ("学习问答".equals(currOrderTag)) {
			getAskList();
		} else if ("就业故事".equals(currOrderTag)) {
			getArtList(1);
		} else if ("技术文章".equals(currOrderTag)) {
			getArtList(2);
		} else if ("吐槽".equals(currOrderTag)) {
			getArtList(5);
		} else if ("麦子新闻".equals(currOrderTag)) {
			getArtList(3);
		} else if ("新课上线".equals(currOrderTag)) {
			getArtList(4);
		} else if ("麦子活动".equals(currOrderTag)) {
			getActList(0);
		} else if ("麦子公开课".equals(currOrderTag)) {
			getActList(1);
		}
	}

	@Override
	protected void initTitlebar() {
		titlebarView = root.findViewById(R.id.titlebar_index);
		titleBtnRight = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_right);
		titleBtnRight.setOnClickListener(this);

		dynCountTv = (TextView) titlebarView
				.findViewById(R.id.tab_have_new_dyn_tips);
		// 隐藏文本框
		dynCountTv.setVisibility(View.INVISIBLE);

		segView = (SegmentView) titlebarView.findViewById(R.id.circle_seg_view);
		segView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {

			@Override
			public void onSegmentViewClick(View v, int position) {
				viewPager.setCurrentItem(position);
			}
		});
		LogUtil.d("BaseFragment", "initTitlebar complete");
	}

	/**
	 * 根据传进来的数值控制新动态ico的显示数字
	 * 
	 * @param setNum
	 *            数量
	 */
	public void refreshIsNewTips(int setNum) {
		AccountInfo account = this.account;
		try {
			if (account == null) {
				setNum = 0;
			}
			if (setNum > 0) {
				dynCountTv.setVisibility(View.VISIBLE);
				dynCountTv.setText(String.valueOf(setNum));
			} else {
				dynCountTv.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onHiddenChanged(boolean hide) {
		super.onHiddenChanged(hide);
	}

	/**
	 * Tapping the square error layout refreshes the list for the current page index at once, with
	 * no delay. The add button posts WHAT_SHOW_POST_ICON, which toggles the post menu through
	 * mHandler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.net_error_layout_index_circle_page:
			pullListViews[currIndex].doPullRefreshing(true, 0);
			break;
		// 提问/文章按钮
		case R.id.img_circle_ask:
			jumpToPost("TYPE_ASK");
			break;
		case R.id.img_circle_article:
			jumpToPost("TYPE_ARTICLE");
			break;
		case R.id.img_circle_add:
			mHandler.sendEmptyMessage(WHAT_SHOW_POST_ICON);
			break;
		case R.id.btn_circle_login_first:
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.titlebtn_right:
			Intent searchIntent = new Intent(mContext, SearchActivityV2.class);
			searchIntent.putExtra("order", 1);
			mContext.startActivity(searchIntent);
			break;
		}
	}

	/**
	 * 根据类型跳转至提问/文章页面
	 */
	private void jumpToPost(String type) {
		Intent intent;
		if (AccountUtil.getLoginedAccount(mContext) == null) {
			intent = new Intent(mContext, LoginActivity.class);
		} else {
			intent = new Intent(mContext, PostArticleAskActivity.class);
		}
		intent.putExtra("POST_TYPE", type);
		mContext.startActivity(intent);
		mHandler.sendEmptyMessageDelayed(WHAT_SHOW_POST_ICON, 200);
	}

	/**
	 * 展示发布按钮
	 */
	private void showCircleAdd() {
		if (isPlaying) {
			return;
		}
		isPlaying = true;
		String flag = String.valueOf(circleAddImg.getContentDescription());
		ObjectAnimator imgRotation, askTrans, articleTrans, askScale, articleScale;
		float rotationVal = -45;
		float transVal = -circleAddImg.getWidth() * 1.3f;
		float scaleVal = 0.4f;
		if ("0".equals(flag)) {
			circleAddImg.setContentDescription("1");
			imgRotation = ObjectAnimator.ofFloat(circleAddImg, "rotation", 0f,
					rotationVal);
			askTrans = ObjectAnimator.ofFloat(circleAsk, "translationX", 0f,
					transVal);
			articleTrans = ObjectAnimator.ofFloat(circleArticle,
					"translationY", 0f, transVal);
			askScale = ObjectAnimator.ofFloat(circleAsk, "alpha", scaleVal,
					1.0f);
			articleScale = ObjectAnimator.ofFloat(circleArticle, "alpha",
					scaleVal, 1.0f);
		} else {
			circleAddImg.setContentDescription("0");
			imgRotation = ObjectAnimator.ofFloat(circleAddImg, "rotation",
					rotationVal, 0f);
			askTrans = ObjectAnimator.ofFloat(circleAsk, "translationX",
					transVal, 0f);
			articleTrans = ObjectAnimator.ofFloat(circleArticle,
					"translationY", transVal, 0f);
			askScale = ObjectAnimator.ofFloat(circleAsk, "alpha", 1.0f,
					scaleVal);
			articleScale = ObjectAnimator.ofFloat(circleArticle, "alpha", 1.0f,
					scaleVal);
		}
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(imgRotation).with(askTrans).with(articleTrans)
				.with(askScale).with(articleScale);
		animSet.setDuration(220);
		animSet.start();
		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isPlaying = false;
			}
		});
	}

	/**
	 * JS回调: 跳转至问答详情
	 * 
	 * @param id
	 */
	@JavascriptInterface
	public void jumpAskDetail(String id) {
		jumpToDetail(0, id, null);
	}

	/**
	 * JS回调: 跳转至文章详情
	 * 
	 * @param id
	 * @param img
	 */
	@JavascriptInterface
	public void jumpArticleDetail(String id, String img) {
		jumpToDetail(1, id, img);
	}

	/**
	 * JS回调: 跳转至活动详情
	 * 
	 * @param id
	 */
	@JavascriptInterface
	public void jumpActivityDetail(String id) {
		jumpToDetail(2, id, null);
	}

	/**
	 * JS回调: 跳转至好友个人中心, 自己的账号不跳转
	 * 
	 * @param userId
	 */
	@JavascriptInterface
	public void jumpFriendProfile(final long userId) {
		LogUtil.d("BaseFragment", "跳转好友个人中心,id:" + userId);
		if (account == null || account.getUser_id() != userId) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(mContext,
							FriendProfileActivity.class);
					intent.putExtra("TARGET_ID", userId);
					mContext.startActivity(intent);
				}
			}, 100);
		}
	}

	/**
	 * 跳转至帖子/问答/活动详情
	 */
	private void jumpToDetail(int type, String id, String imgUrl) {
		if (TextUtils.isEmpty(id)) {
			mListener.showToast("目标ID为空");
		} else {
			final Class[] cls = { AskDetailActivity.class,
					ArtDetailActivity.class, ActDetailActivity.class };
			final Intent detailIntent = new Intent(mContext, cls[type]);
			detailIntent.putExtra("TARGET_ID", id);
			if (!TextUtils.isEmpty(imgUrl)) {
				detailIntent.putExtra("TARGET_IMG", imgUrl);
			}
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mContext.startActivity(detailIntent);
				}
			}, 100);
		}
	}

	/**
	 * JS调用Java methods
	 */
	@JavascriptInterface
	public void startFunction() {
		mListener.showToast("通过JS调用了Java中的方法");
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle("提示");
		ab.setMessage("通过JS调用了Java中的方法");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab.create().show();
	}

	@Override
	protected void initComponent() {
		// 提问/文章按钮
		circlePostBtnLayout = (View) root
				.findViewById(R.id.circle_post_btn_layout);
		// 初始化发布按钮
		circleAddImg = (ImageView) root.findViewById(R.id.img_circle_add);
		circleAsk = (ImageView) root.findViewById(R.id.img_circle_ask);
		circleArticle = (ImageView) root.findViewById(R.id.img_circle_article);
		circleAddImg.setOnClickListener(this);
		circleAsk.setOnClickListener(this);
		circleArticle.setOnClickListener(this);

		initViewPager();
	}

	@SuppressWarnings("deprecation")
	private void initViewPager() {
		viewPager = (ViewPager) root.findViewById(R.id.vp_info_center_course);
		// 将要分页显示的View装入数组中
		mPages = new ArrayList<View>();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View mPage1 = inflater.inflate(R.layout.circle_page_square, null);
		View mPage2 = inflater.inflate(R.layout.page_circle_dynamic, null);

		mPages.add(mPage1);
		mPages.add(mPage2);
		viewPager.setAdapter(new IndexViewPagerAdapter(mPages));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		initPage1(mPage1);
		initPage2(mPage2);

		cachePullList();
	}

	/**
	 * Square list setup: pull-to-load is off and scroll-to-load is on, so later pages load when
	 * the list reaches its end. This fragment handles item clicks and scroll events, and the
	 * floating order bar starts hidden.
	 */
	private void initPage1(View v) {
		mPullListView1 = (PullToRefreshListView) v
				.findViewById(R.id.lv_circle_list);
		mPullListView1.setPullLoadEnabled(false);
		mPullListView1.setScrollLoadEnabled(true);
		mPullListView1.setOnRefreshListener(new MyPullListener());

		errorPage1 = (View) v
				.findViewById(R.id.net_error_layout_index_circle_page);
		errorPage1.setOnClickListener(this);

		squareFloatOrderLayout = (LinearLayout) v
				.findViewById(R.id.square_float_order);
		squareFloatOrderLayout.setVisibility(View.GONE);

		mListView1 = mPullListView1.getRefreshableView();
		mListView1.setDividerHeight(0);
		mListView1.setDivider(null);
		mListView1.setOnItemClickListener(this);
		mListView1.setOnScrollListener(this);
	}

	/**
	 * Dynamic page setup: the login button routes to onClick, and tapping the error page hides it
	 * and starts an immediate pull refresh. The list's refresh callbacks drive currPageDyn.
	 */
	private void initPage2(View v) {
		unLoginPage = v.findViewById(R.id.unlogin_index_me);
		(v.findViewById(R.id.btn_circle_login_first))
				.setOnClickListener(IndexCircleFragmentNice.this);
		errorPage2 = v.findViewById(R.id.net_error_layout_index_me);
		errorPage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayNetErrorLayout(errorPage2, false);
				mPullListView2.doPullRefreshing(true, 0);
			}
		});

		mPullListView2 = (PullToRefreshListView) v
				.findViewById(R.id.lv_list_common);
		mPullListView2.setPullLoadEnabled(false);
		mPullListView2.setScrollLoadEnabled(true);
		mPullListView2
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currPageDyn = 1;
						getDynList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 只要没有处在加载的状态，就能去请求
						if (!isLoadingDynamic) {
							currPageDyn++;
							getDynList();
						}
					}
				});

		mListView2 = mPullListView2.getRefreshableView();
		mListView2.setDividerHeight(0);
		mListView2.setDivider(null);
		mListView2.setSelected(true);
	}

	/**
	 * Positions below 2 are ignored; the square adapter is built with the hot and order views as
	 * extra rows. A square item opens the detail screen that matches its target type (1 ask, 2
	 * article, 3 activity), and other types do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= 2) {
			Intent intent = null;
			switch (currIndex) {
			case TYPE_SQUARE:
				SquareItem square = (SquareItem) mAdapter1.getItem(position);
				TargetItem target = square.getTarget();
				if (target != null) {
					if (target.getTarget_type() == 1) {
						intent = new Intent(mContext, AskDetailActivity.class);
					} else if (target.getTarget_type() == 2) {
						intent = new Intent(mContext, ArtDetailActivity.class);
					} else if (target.getTarget_type() == 3) {
						intent = new Intent(mContext, ActDetailActivity.class);
					}
				}
				if (intent != null) {
					intent.putExtra("TARGET_ID",
							String.valueOf(target.getTarget_id()));
					mContext.startActivity(intent);
				}
				break;
			case TYPE_DYN:
				DynamicItem dyn = (DynamicItem) mAdapter2.getItem(position);
				mListener.showToast("title:" + dyn.getTitle());
				break;
			}
		}
	}

	/**
	 * 从缓存里取最近一次请求的日期
	 */
	private void setLastUpdateTimeFromCache(int type) {
		String temp = (String) SharedPreferencesUtil.getParam(mContext,
				"v3_lastUpdateTime_" + getClass().getSimpleName() + "_" + type,
				"");
		LogUtil.d("BaseFragment", "cache time:" + temp);
		if (temp.isEmpty()) {
			setLastUpdateTime(type);
		} else {
			pullListViews[type].setLastUpdatedLabel(temp);
		}
	}

	/**
	 * 设置更新时间
	 */
	private void setLastUpdateTime(int type) {
		LogUtil.d("BaseFragment", "setLastUpdateTime called");
		String text = PullRefreshUtil.formatDateTime(System
				.currentTimeMillis());
		pullListViews[type].setLastUpdatedLabel(text);
		SharedPreferencesUtil.setParam(mContext,
				"v3_lastUpdateTime_" + getClass().getSimpleName() + "_" + type,
				text);
	}

	/**
	 * This fragment is the square list's scroll listener, so events are forwarded to
	 * mPullListView1 to keep its own scroll handling working.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mPullListView1.onScrollStateChanged(view, scrollState);
	}

	/**
	 * Any scroll of the square list collapses an open post menu. The floating order bar is shown
	 * once the first visible row is past position 0 and hidden when the top row is back in view.
	 * Errors in that UI update are ignored, so forwarding to mPullListView1 still runs.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			String flag = String.valueOf(circleAddImg.getContentDescription());
			if ("1".equals(flag)) {
				showCircleAdd();
			}

			if (firstVisibleItem == 0) {
				squareFloatOrderLayout.setVisibility(View.GONE);
			} else {
				squareFloatOrderLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}

		mPullListView1.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	/**
	 * Opens the detail screen for a banner item: type 1 ask, 2 article, 3 activity, passing
	 * recom_id as TARGET_ID. Other types, and placeholder items, do nothing when tapped.
	 */
	private class OnRecomClickListener implements View.OnClickListener {

		private SquareRecomItem item;

		public OnRecomClickListener(SquareRecomItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (item != null) {
				Intent intent = null;
				switch (item.getType()) {
				case 1:
					intent = new Intent(mContext, AskDetailActivity.class);
					break;
				case 2:
					intent = new Intent(mContext, ArtDetailActivity.class);
					break;
				case 3:
					intent = new Intent(mContext, ActDetailActivity.class);
					break;
				}
				if (intent != null) {
					intent.putExtra("TARGET_ID",
							String.valueOf(item.getRecom_id()));
					mContext.startActivity(intent);
				}
			}
		}
	}
}
