/*
 * Shows the logged-in user's classes in a pull-to-refresh list, fed by a GET request whose parsed
 * reply is handed to the activity's Handler. onCreate posts message 4, which restores the "last
 * updated" label, loads the data and attaches the adapter. A successful fetch posts message 2,
 * which stores the new list and posts message 1 to refresh the adapter and the empty-state view.
 * Parse or network failures post message 6. Pull-down refresh, the retry tap on the error layout
 * and the title back button all feed the same path, and tapping a row opens the class detail
 * screen with that item serialized to JSON.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bridalia.app.v2.adapter.MyClassListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.ClassItem;
import com.bridalia.app.v2.entity.response.ResponseMyClassEntity;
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
 * @PackageName com.bridalia.app.v2.activities
 * @Description 个人中心－我的班级
 */
public class InfoCenterClassActivity extends BaseSwipeActivity {

	private static final String CURR_TITLE = "我的班级"; // 当前页标题
	private PullToRefreshListView mPullListView;
	private MyClassListAdapter mAdapter;
	private ListView mListView;
	private AccountInfo account;
	private View classIsEmpty;
	/**
	 * Replaced wholesale by the list in each successful reply, and reset to an empty list by
	 * initData. The adapter is handed the current list on every message 1.
	 */
	private List<ClassItem> mListItems;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 1 re-binds the list, 2 is a network reply, 4 is first-time setup, and
			// 6 is a load failure.
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged(mListItems);
				if (mListItems.size() == 0) {
					classIsEmpty.setVisibility(View.VISIBLE);
				} else {
					classIsEmpty.setVisibility(View.GONE);
				}
				break;
			case 2:
				ResponseMyClassEntity classRe = (ResponseMyClassEntity) msg.obj;
				// On a failed reply the loading layout stays and the old list is kept. The refresh
				// indicator is stopped on both branches.
				if (classRe.isSuccess()) {
					loadingLayout.setVisibility(View.GONE);
					mListItems = classRe.getData().getList();
					setLastUpdateTime();
					mHandler.sendEmptyMessage(1);
				} else {
					showTopTip(true, classRe.getMessage(), true);
				}
				mPullListView.onPullDownRefreshComplete();
				break;
			case 4:
				setLastUpdateTimeFromCache();
				initData();
				// initData may already have queued message 1, but that message runs only after
				// this case returns, so mAdapter is set by the time it is used.
				mAdapter = new MyClassListAdapter(InfoCenterClassActivity.this, mQueue, mListItems);
				mListView.setAdapter(mAdapter);
				break;
			case 6:
				showTopTip(true, "数据加载失败", true);
				mPullListView.onPullDownRefreshComplete();
				displayNetErrorLayout(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info_center_class);

		mQueue = Volley.newRequestQueue(this);
		account = AccountUtil.getLoginedAccount(this);
		// finish() only schedules closing, so execution still continues to super.init() below.
		if(account == null){
			showToast("登录信息异常");
			finish();
		}else{
			// Posting instead of calling initData directly defers setup until after onCreate
			// returns, and so after super.init().
			mHandler.sendEmptyMessage(4);
		}
		
		super.init();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		LogUtil.d("BaseActivity", "初始化数据");

		// Starts from an empty list on every call, including retries from the error layout. A
		// retry therefore always goes back to the network unless the local load fills it.
		mListItems = new ArrayList<ClassItem>(0);
		LogUtil.d("BaseActivity", "1从数据库中加载数据");
		getDataFromDB();

		if (mListItems.size() == 0) {
			if (NetworkUtil.isConnected(InfoCenterClassActivity.this)) {
				getDataFromNet(2);
			} else {
				showToast(getString(R.string.txt_network_error));
				displayNetErrorLayout(true);
			}
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}

	private void getDataFromDB() {
	}

	/**
	 * The what argument becomes the code of the message carrying the parsed reply. Both callers
	 * pass 2. The query carries the account's UUID and user id.
	 */
	private void getDataFromNet(final int what) {
		Map<String, Object> qparams = new HashMap<String, Object>();

		qparams.put("UUID", account.getUUID());
		qparams.put("userId", account.getUser_id());

		String url = VolleyUtil.getAbsolutUrl("https://api.eduapp.example/v2/getMyClass/", qparams);

		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// A reply that Gson cannot map throws here and is reported as message 6, the
					// same as a transport error.
					ResponseMyClassEntity re = gson.fromJson(response, ResponseMyClassEntity.class);
					Message msg = mHandler.obtainMessage();
					msg.what = what;
					msg.obj = re;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the error layout and reloads from scratch through initData.
		case R.id.net_error_layout_info_center_class:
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
		titlebarView = findViewById(R.id.titlebar_info_center_class);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);

		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		netErrorLayout = findViewById(R.id.net_error_layout_info_center_class);
		netErrorLayout.setOnClickListener(this);

		loadingLayout = findViewById(R.id.loading_layout_common);

		// 初始化列表
		initListView();
	}

	private void initListView() {
		classIsEmpty = findViewById(R.id.tv_class_is_empty);
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_my_class);
		// Pull-To-Refresh-ListView监听事件
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a connection the request is skipped, so the refresh must be completed
				// here or the pull indicator would stay open.
				if (NetworkUtil.isConnected(InfoCenterClassActivity.this)) {
					getDataFromNet(2);
				} else {
					showToast(getString(R.string.txt_network_error));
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
				// Looks up the row in the adapter, then passes the item to the detail activity as
				// a JSON string under "MY_CLASS_JSON".
				ClassItem item = (ClassItem) mAdapter.getItem(position);
				Intent intent = new Intent(InfoCenterClassActivity.this, LPSClassDetailActivity.class);
				intent.putExtra("MY_CLASS_JSON", gson.toJson(item));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setLastUpdateTimeFromCache() {
		String temp = (String) SharedPreferencesUtil.getParam(InfoCenterClassActivity.this,
				"lastUpdateTime_InfoCenterClass", "");
		LogUtil.d("BaseActivity", "cache time:" + temp);
		// An empty cached value means no update time was ever stored, so the current time is shown
		// and saved instead.
		if (temp.isEmpty()) {
			setLastUpdateTime();
		} else {
			mPullListView.setLastUpdatedLabel(temp);
		}
	}

	/**
	 * Formats the current time, shows it as the refresh label and saves it under the same key that
	 * setLastUpdateTimeFromCache reads, so the next launch shows this time.
	 */
	private void setLastUpdateTime() {
		LogUtil.d("BaseActivity", "setLastUpdateTime called");
		String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
		SharedPreferencesUtil.setParam(InfoCenterClassActivity.this, "lastUpdateTime_InfoCenterClass", text);
	}
}
