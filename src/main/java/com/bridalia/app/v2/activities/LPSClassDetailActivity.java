/*
 * Shows the ranked student list of one class for the logged-in account. onCreate reads the class
 * as JSON from the intent and closes the screen if the account or that JSON is missing. A class
 * whose student count is zero or less only shows the empty view; otherwise MSG_SHOW_DATA starts
 * the load. All screen updates go through mHandler: the Volley callbacks post the parsed response
 * or an error code, and MSG_UPDATE_DATA replaces mItems and chains MSG_NOTIFY_DATA to refresh the
 * adapter. The last refresh time is kept in shared preferences and shown as the pull-to-refresh
 * label.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.LPSMyClassRankListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.ClassItem;
import com.bridalia.app.v2.entity.StudentItem;
import com.bridalia.app.v2.entity.response.ResponseMyClassDetailEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息中心--我的班级--班级详情 页
 * 
 */
public class LPSClassDetailActivity extends BaseSwipeActivity {
	private static final String CURR_TITLE = "班级详情";
	/**
	 * Message codes handled by mHandler; only MSG_UPDATE_DATA carries a payload, the parsed
	 * ResponseMyClassDetailEntity in msg.obj.
	 */
	private static final int MSG_NOTIFY_DATA = 1;
	private static final int MSG_UPDATE_DATA = 2;
	private static final int MSG_SHOW_DATA = 4;
	private static final int MSG_REQUEST_ERROR = 6;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private LPSMyClassRankListAdapter mAdapter;
	/**
	 * Replaced as a whole on each successful response, not merged.
	 */
	private List<StudentItem> mItems;
	private ClassItem classItem;
	private AccountInfo account;
	private View classIsEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lps_class_detail);
		mQueue = Volley.newRequestQueue(this);
		String classJson = getIntent().getStringExtra("MY_CLASS_JSON");
		account = AccountUtil.getLoginedAccount(this);
		// finish() does not end onCreate, so execution still reaches the title update below;
		// classItem is still null there, so the title is left alone.
		if (null == account) {
			showToast("登录信息异常");
			finish();
		} else {
			if (TextUtils.isEmpty(classJson)) {
				showToast("班级信息异常");
				finish();
			} else {
				classItem = gson.fromJson(classJson, ClassItem.class);
				// classIsEmpty is used right after this call and is assigned only in
				// initComponent, so it must already be set by this point.
				super.init();
				// The count comes from the intent JSON, not the server, so for an empty class no
				// request is sent until the user pulls down.
				if (classItem.getStudent_count() <= 0) {
					classIsEmpty.setVisibility(View.VISIBLE);
				} else {
					mHandler.sendEmptyMessage(MSG_SHOW_DATA);
				}
			}
		}

		if (classItem != null) {
			titleTxtCenter.setText(classItem.getClass_name());
		}
	}

	/**
	 * 初始化数据，如果已缓存了用户信息，则先从数据库加载缓存；<br/>
	 * 否则直接从网络上加载数据<br/>
	 */
	private void initData() {
		LogUtil.d(TAG, "初始化数据");
		// getDataFromDB has an empty body, so mItems is still empty after it and the network
		// branch is the one taken.
		mItems = new ArrayList<StudentItem>(0);
		LogUtil.d(TAG, "1从数据库中加载数据");
		getDataFromDB();
		if (mItems.size() == 0) {
			// 如果没有数据，则直接从网络上加载数据
			if (NetworkUtil.isConnected(this)) {
				getDataFromNet(MSG_UPDATE_DATA);
			} else {
				// 如果没有网络，显示网络错误布局
				showToast(getString(R.string.txt_network_error));
				displayNetErrorLayout(true);
			}
		} else {
			mHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
		}
	}

	/**
	 * initData's branch that skips the network relies on this method filling mItems.
	 */
	private void getDataFromDB() {

	}

	/**
	 * 从网络上加载数据
	 */

	private void getDataFromNet(final int what) {
		// The request is a GET whose query string carries these three values; what is the message
		// code posted on success.
		Map<String, Object> qparams = new HashMap<String, Object>();
		qparams.put("UUID", account.getUUID());
		qparams.put("userId", account.getUser_id());
		qparams.put("classId", classItem.getClass_id());
		String url = VolleyUtil.getAbsolutUrl("https://api.edu-app.example/v2/getClassDetail/", qparams);
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// A null parse result or any exception goes to MSG_REQUEST_ERROR, so a failed
					// load always ends the pull-down refresh.
					ResponseMyClassDetailEntity re = gson.fromJson(response, ResponseMyClassDetailEntity.class);
					if (re == null) {
						mHandler.sendEmptyMessage(MSG_REQUEST_ERROR);
						return;
					}
					Message msg = mHandler.obtainMessage();
					msg.what = what;
					msg.obj = re;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "Json 解析失败,response:" + response);
					mHandler.sendEmptyMessage(MSG_REQUEST_ERROR);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, error.getMessage(), error);
				mHandler.sendEmptyMessage(MSG_REQUEST_ERROR);
			}
		});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_error_layout_info_center_class_detail:
			// Tapping the error layout hides it and retries from the start, rebuilding mItems.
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
		titlebarView = findViewById(R.id.titlebar_lps_class_detail);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d(TAG, "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		netErrorLayout = findViewById(R.id.net_error_layout_info_center_class_detail);
		netErrorLayout.setOnClickListener(this);
		classIsEmpty = findViewById(R.id.tv_class_student_is_empty);
		initListView();
	}

	/** 初始化下拉式listView */
	private void initListView() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_my_class_student_rank);
		// Only pull-down refresh is active; the pull-up callback below is empty.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.isConnected(LPSClassDetailActivity.this)) {
					getDataFromNet(MSG_UPDATE_DATA);
				} else {
					showToast(getString(R.string.txt_network_error));
					// Ends the refresh state here, because no request will be sent to end it.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					StudentItem item = (StudentItem) mAdapter.getItem(position);
					// Writes the class id onto the adapter's own item before it is serialised, so
					// the next screen receives both the student and its class.
					item.setClassId(classItem.getClass_id());
					Intent intent = new Intent(LPSClassDetailActivity.this, LPSHisCourseActivity.class);
					intent.putExtra("STUDENT_JSON", gson.toJson(item));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NOTIFY_DATA:
				// Normally MSG_SHOW_DATA has already bound an adapter; this covers the case where
				// it has not.
				if (mAdapter == null) {
					mAdapter = new LPSMyClassRankListAdapter(LPSClassDetailActivity.this, mQueue, mItems);
					mListView.setAdapter(mAdapter);
				}
				// The new list is passed in, because MSG_UPDATE_DATA assigns a new list object to
				// mItems and the adapter would otherwise keep the old one.
				mAdapter.notifyDataSetChanged(mItems);
				if (mItems.size() == 0) {
					classIsEmpty.setVisibility(View.VISIBLE);
				} else {
					classIsEmpty.setVisibility(View.GONE);
				}
				break;
			case MSG_UPDATE_DATA:
				ResponseMyClassDetailEntity classRe = (ResponseMyClassDetailEntity) msg.obj;
				if (classRe.isSuccess()) {
					// Assumes data and its list are present whenever isSuccess() is true.
					mItems = classRe.getData().getList();
					setLastUpdateTime();
					mHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
				} else {
					showTopTip(true, classRe.getMessage(), true);
				}
				// Called on both success and failure so the pull-down indicator always stops.
				mPullListView.onPullDownRefreshComplete();
				break;
			case MSG_SHOW_DATA:// 初始化列表显示
				setLastUpdateTimeFromCache();
				// initData only sends the request, which finishes later; the adapter below is
				// bound to the still-empty list, and the response later refreshes it through
				// MSG_UPDATE_DATA and then MSG_NOTIFY_DATA.
				initData();
				mAdapter = new LPSMyClassRankListAdapter(LPSClassDetailActivity.this, mQueue, mItems);
				mListView.setAdapter(mAdapter);
				break;
			case MSG_REQUEST_ERROR:
				showTopTip(true, "数据加载失败", true);
				mPullListView.onPullDownRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 设置最后刷新时间
	 */
	private void setLastUpdateTimeFromCache() {
		String temp = (String) SharedPreferencesUtil.getParam(this, "lastUpdateTime_InfoCenterClassDetail", "");
		LogUtil.d(TAG, "cache time:" + temp);
		// An empty string means no time has been saved yet, so the current time is shown and saved
		// instead.
		if (temp.isEmpty()) {
			setLastUpdateTime();
		} else {
			mPullListView.setLastUpdatedLabel(temp);
		}
	}

	/**
	 * 将时间存到缓存
	 */
	private void setLastUpdateTime() {
		LogUtil.d(TAG, "setLastUpdateTime called");
		// The same formatted text is shown as the label and saved, so the next launch shows
		// exactly this text from the cache.
		String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
		SharedPreferencesUtil.setParam(this, "lastUpdateTime_InfoCenterClassDetail", text);
	}
}
