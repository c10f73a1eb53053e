/*
 * Shows the logged-in user's activities in a paged pull-to-refresh list. onCreate reads the
 * account and posts message 4, which restores the last-update label and runs initData; with an
 * empty list this starts a pull-down refresh. Pull-down resets currPage to 1 and requests with
 * code 2, while pull-up increments currPage and requests with code 3. The Volley callback changes
 * mItems in place and posts the code back, so message 2 ends the refresh and chains to message 1.
 * Message 1 builds or refreshes the adapter, or shows the empty layout. Every failure posts
 * message 6.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseMyActivityEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.adapter.MyActivityListAdapter;
import com.bridalia.app.v3.entity.ActivityItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyActivityListActivity extends BaseSwipeActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	private static final String CURR_TITLE = "我的活动";
	/**
	 * The list is created in initData before any request and is the same instance handed to the
	 * adapter, so callbacks clear and append to it in place.
	 */
	private List<ActivityItem> mItems;
	private MyActivityListAdapter mAdapter;
	private ListView mListView;
	private PullToRefreshListView mPullListView;
	/**
	 * The account is read once in onCreate, and its user id and UUID go into every list request.
	 */
	private AccountInfo account;
	/**
	 * PAGE_SIZE is also a threshold: if the list holds fewer items, for example 7 of 15, scroll
	 * loading is switched off.
	 */
	private static final int PAGE_SIZE = 15;// 每页请求数

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 更新ListView
				// With no items, an existing adapter is refreshed so old rows disappear, and then
				// the empty layout is shown.
				if (mItems.size() == 0) {
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged(mItems);
					isEmpty();
				} else {
					if (mItems.size() < PAGE_SIZE) {
						mPullListView.setScrollLoadEnabled(false);
					}
					// The adapter is created on the first non-empty result and afterwards
					// refreshed with the same list.
					if (mAdapter == null) {
						mAdapter = new MyActivityListAdapter(
								MyActivityListActivity.this, mItems);
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged(mItems);
					}
				}
				break;
			case 2: // 下拉刷新完成
				mPullListView.onPullDownRefreshComplete();
				setLastUpdateTime();
				// A fresh first page resets the has-more flag before the list is redrawn through
				// message 1.
				mPullListView.setHasMoreData(true);
				mHandler.sendEmptyMessage(1);
				break;
			case 4: // 尝试获取数据
				setLastUpdateTimeFromCache();
				initData();
				break;
			// Both pull directions share this failure path, so both refresh indicators are
			// completed.
			case 6:
				showTopTip(true, "数据加载失败", true);
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Pages are 1-based. A load-more increments the page first and decrements it on failure, so
	 * the next try asks for the same page: 2 becomes 3, and after a failure goes back to 2.
	 */
	private int currPage = 1;
	/**
	 * Holds the number of items in the most recent successful page.
	 */
	private int addSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_article);
		super.init();
		account = AccountUtil.getLoginedAccount(this);
		// Posting instead of calling lets initData run as a later message, after onCreate and init
		// have finished.
		mHandler.sendEmptyMessage(4);
	}

	/**
	 * 当列表为空的时候
	 */
	private void isEmpty() {
		ViewGroup parent = (ViewGroup) findViewById(R.id.main_layout);
		displayEmptyLayout(parent, R.drawable.empty_act, "没有活动");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		LogUtil.d("BaseActivity", "初始化数据");
		if (mItems == null) {
			mItems = new ArrayList<ActivityItem>(0);
		}

		getDataFromDB();
		// With nothing loaded, a programmatic pull-down refresh fetches page 1 through
		// onPullDownToRefresh. When offline, the error layout is shown instead, and tapping it
		// runs initData again.
		if (mItems.size() == 0) {
			if (NetworkUtil.isConnected(this)) {
				mPullListView.doPullRefreshing(true, 50);
			} else {
				showTopTip(true, getString(R.string.txt_network_error), true);
				displayNetErrorLayout(true);
			}
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}

	private void getDataFromDB() {

	}

	private void getDataFromNet(final int what) {
		// 第一步：准备url
		Map<String, Object> qparams = new HashMap<String, Object>();
		qparams.put("userId", account.getUser_id());
		qparams.put("UUID", account.getUUID());
		qparams.put("page", currPage);
		qparams.put("pageSize", PAGE_SIZE);
		String url = VolleyUtil.getAbsolutUrl(
				"https://api.learnhub.example/v3/getMyActivity/", qparams);
		// 第二步：创建Request对象
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 成功获取响应后的操作
						try {
							Gson gson = new Gson();
							ResponseMyActivityEntity re = gson.fromJson(
									response, ResponseMyActivityEntity.class);
							if (re.isSuccess()) {
								List<ActivityItem> addList = re.getData()
										.getList();
								addSize = addList.size();
								// 如果是下拉刷新，就清除原来的数据
								if (what == 2) {
									mItems.clear();
								}
								if (addSize > 0) {
									mItems.addAll(addList);
								}
								// The request code is posted back as the message, so a pull-down
								// finishes through case 2.
								mHandler.sendEmptyMessage(what);
							} else {
								// Only a load-more request rolls the page counter back.
								if (what == 3) --currPage;
								mHandler.sendEmptyMessage(6);
							}

						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("BaseActivity", "Json 解析失败,response:"
									+ response);
							// 发送到显示视图
							if (what == 3) --currPage;
							mHandler.sendEmptyMessage(6);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 网络访问出错
						LogUtil.e("BaseActivity", error.getMessage(), error);
						// 发送到显示错误
						if (what == 3) --currPage;
						mHandler.sendEmptyMessage(6);
					}
				});
		// 第三步：添加到请求队列
		RequestManager.getRequestQueue().add(stringRequest);
	}

	/**
	 * 点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击网络错误布局
		case R.id.net_error_layout_index_teacher:
			// Retrying hides the error layout and reruns initData.
			displayNetErrorLayout(false);
			initData();
			break;
		// 顶部标题条：返回按钮
		case R.id.titlebtn_left_act:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化顶部标题条
	 */
	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView
				.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText("我的活动");
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	/**
	 * 实例化子类控件
	 */
	@Override
	protected void initComponent() {
		initPullList();
		netErrorLayout = findViewById(R.id.net_error_layout_index_teacher);
		// 网络错误布局--监听器
		netErrorLayout.setOnClickListener(this);
	}

	private void initPullList() {
		// 获取到listView
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_my_article_list);

		mPullListView.setPullLoadEnabled(false);// 设置上拉的flag
		mPullListView.setScrollLoadEnabled(false);// 关闭滚动加载
		mPullListView.setOnRefreshListener(this);
		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (NetworkUtil.isConnected(this)) {
			currPage = 1;
			getDataFromNet(2);
		} else {
			showTopTip(true, getString(R.string.txt_network_error), true);
			mPullListView.onPullDownRefreshComplete();
		}
	}

	/**
	 * 上拉加载下一页
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (NetworkUtil.isConnected(this)) {
			currPage++;
			getDataFromNet(3);
		} else {
			showTopTip(true, getString(R.string.txt_network_error), true);
			mPullListView.onPullUpRefreshComplete();
		}
	}

	/**
	 * 从缓存中获取时间
	 */
	private void setLastUpdateTimeFromCache() {
		// The key includes the class's simple name, so each screen keeps its own label; the ""
		// default means nothing was stored yet, so the current time is stamped instead.
		String temp = (String) SharedPreferencesUtil.getParam(this,
				"v3_lastUpdateTime_" + getClass().getSimpleName(), "");
		LogUtil.d("BaseActivity", "cache time:" + temp);
		if (temp.isEmpty()) {
			setLastUpdateTime();
		} else {
			mPullListView.setLastUpdatedLabel(temp);
		}
	}

	/**
	 * 更新时间
	 */
	private void setLastUpdateTime() {
		LogUtil.d("BaseActivity", "setLastUpdateTime called");
		// The current time is formatted, shown as the label, and saved under the same key that
		// setLastUpdateTimeFromCache reads.
		String text = PullRefreshUtil
				.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
		SharedPreferencesUtil.setParam(this, "v3_lastUpdateTime_"
				+ getClass().getSimpleName(), text);
	}

	/**
	 * 点击条目事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ActivityItem item = (ActivityItem) mAdapter.getItem(position);
	}

	/**
	 * 当Activity被销毁的时候调用
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
