/*
 * Shows the logged-in user's messages as a paged pull-to-refresh list loaded from a remote
 * endpoint. A pull-down sets currPage to 1 and a scroll-to-bottom load increments it, and both
 * then call getMyMessage. On success the callback merges the page into the shared mItems list and
 * binds it to the adapter. Parse errors, server-reported failures and network failures post
 * message 6, which rolls back the page counter and shows the error layout. The static instance and
 * the application's current-activity record let refreshData reload only while this screen is in
 * the foreground.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.MaiziApplication;
import com.bridalia.app.R;
import com.bridalia.app.common.NotificationService;
import com.bridalia.app.v2.adapter.MyMessageListAdapter;
import com.bridalia.app.v2.base.BaseActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseMyMessageEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v3.entity.MessageItem;
import com.bridalia.app.v3.entity.TargetItem;

import java.util.ArrayList;
import java.util.List;

public class InfoCenterMessageActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	private static final String CURR_TITLE = "我的消息";
	
	/**
	 * Set in onCreate only after the login check passes and cleared in onDestroy, so it stays null
	 * when the activity finishes for lack of an account.
	 */
	public static InfoCenterMessageActivity instance;
	
	private static final int PAGE_SIZE = 15;
	/**
	 * One-based page index sent with each request. For example, a failed load of page 3 is rolled
	 * back to 2 by message 6, so the next scroll asks for page 3 again.
	 */
	private int currPage = 1;
	
	private View emptyTipLayout;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private MyMessageListAdapter mAdapter;
	private AccountInfo account;

	/**
	 * Holds every loaded page. A non-empty first page replaces the contents, and later pages
	 * append to it.
	 */
	private List<MessageItem> mItems;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (mAdapter == null) {
					mAdapter = new MyMessageListAdapter(InfoCenterMessageActivity.this, mQueue,
							mItems);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged(mItems);
				}
				break;
			case 6:
				// Undoes the increment made in onPullUpToRefresh; page 1 never drops below 1.
				if (currPage > 1) {
					currPage--;
				}
				showTopTip(true, "数据加载失败", true);
				// Completes both directions, because either gesture may have started the failed
				// load.
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				displayNetErrorLayout(true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_center_message);

		// The account must exist before anything else runs, since getMyMessage reads its UUID and
		// user id.
		account = AccountUtil.getLoginedAccount(this);
		if (account == null) {
			// 尚未登录，退出
			showToast("尚未登录");
			finish();
			return;
		}

		instance = this;
		super.init();

		setLastUpdateTime();
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent delivered to the running activity reloads from page 1 through a pull-down
		// refresh.
		super.onNewIntent(intent);
		// 触发下拉刷新
		mPullListView.doPullRefreshing(true, 200);
	}

	@Override
	public void onBackPressed() {
		// Starts the index activity when none is alive, so leaving this screen does not close the
		// app's navigation.
		if(V3IndexActivity.instance == null){
			startActivity(new Intent(this, V3IndexActivity.class));
			finish();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * If the list is still empty after the database step, a connected device starts a pull-down
	 * refresh and an offline one shows the network error layout; otherwise message 1 binds the
	 * items already held.
	 */
	private void initData() {
		LogUtil.d("BaseActivity", "初始化数据");
		// A fresh list on every call, including retries from the error layout. An existing adapter
		// receives it through message 1 or the next successful load.
		mItems = new ArrayList<MessageItem>(0);
		LogUtil.d("BaseActivity", "1从数据库中加载数据");
		getDataFromDB();

		if (mItems.size() == 0) { // 数据库未取到
			if (NetworkUtil.isConnected(this)) {
				// 刷新
				mPullListView.doPullRefreshing(true, 200);
			} else {
				showTopTip(true, getString(R.string.txt_network_error), true);
				displayNetErrorLayout(true);
			}
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}
	
	private void getDataFromDB(){}

	/**
	 * 清空推送的消息
	 */
	private void clearNotification() {
		// Cancels every status-bar notification, deletes the stored push records for the push
		// activity and zeroes the push count. Failures are only logged, so the message load
		// continues.
		try {
			// 取消通知栏消息
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();

			// 取消以前保留的消息，清空数据库
			String whereClause = "activity = 'com.bridalia.app.PushReceiveActivity'";
			NotificationService.getInstance(this).deleteAll(whereClause);

			SharedPreferencesUtil.setParam(this,
					"KEY_PUSH_MSG_COUNT", 0);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("Push/Error", "清空推送消息失败", e);
		}
	}
	
	/**
	 * currPage must already be set by the caller. The request sends the version code, client type,
	 * UUID, user id, page and page size.
	 */
	private void getMyMessage() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
		params.addQueryStringParameter("client", "android");
		params.addQueryStringParameter("UUID", account.getUUID());
		params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
		params.addQueryStringParameter("page", String.valueOf(currPage));
		params.addQueryStringParameter("pageSize", String.valueOf(PAGE_SIZE));

		HttpUtils http = new HttpUtils();
		// An expiry of zero makes each refresh contact the server instead of reusing a cached
		// reply.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, "https://api.learning-site.example/v3/getMyMessage/", params,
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
						// Drops the reply when it arrives after the activity has started
						// finishing.
						if (InfoCenterMessageActivity.this.isFinishing()) {
							return;
						}

						// Runs for any reply that reaches this point, before the body is parsed or
						// checked.
						clearNotification();
						LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
						ResponseMyMessageEntity re;
						try {
							// Malformed JSON takes the same path as a failed request.
							re = gson.fromJson(responseInfo.result, ResponseMyMessageEntity.class);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(6);
							return;
						}
						
						if (re != null && re.isSuccess()) {
							mPullListView.onPullUpRefreshComplete();
							mPullListView.onPullDownRefreshComplete();
							
							// An empty page leaves mItems unchanged, so a pull-down that returns
							// nothing keeps the old list. For example, page 1 with 15 items gives
							// 15, and page 2 with 4 items gives 19.
							List<MessageItem> addList = re.getData().getList();
							if(addList.size() > 0){
								if(currPage == 1){
									mItems.clear();
								}
								mItems.addAll(addList);
							}
							
							// Any non-empty page, even one shorter than PAGE_SIZE, keeps scroll
							// loading enabled; only an empty page turns it off.
							if (addList.size() > 0) {
								mPullListView.setHasMoreData(true);
							} else {
								mPullListView.setHasMoreData(false);
							}
							// The empty tip depends on the merged list, not on the latest page.
							if(mItems.size() == 0){
								emptyTipLayout.setVisibility(View.VISIBLE);
							}else{
								emptyTipLayout.setVisibility(View.GONE);
							}

							setLastUpdateTime();

							if (mAdapter == null) {
								mAdapter = new MyMessageListAdapter(InfoCenterMessageActivity.this, mQueue,
										mItems);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged(mItems);
							}
						} else {
							mHandler.sendEmptyMessage(6);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mHandler.sendEmptyMessage(6);
					}
				});
	}
	
	private void setLastUpdateTime(){
		LogUtil.d("BaseActivity", "setLastUpdateTime called");
		// The label shows the time of the last successful load, or of creation.
		String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击加载框触发加载数据
		case R.id.net_error_layout_info_center_message:
			displayNetErrorLayout(false);
			initData();
			break;

		case R.id.titlebtn_left_act:
			// The title-bar back button mirrors onBackPressed but always finishes.
			if(V3IndexActivity.instance == null){
				startActivity(new Intent(this, V3IndexActivity.class));
			}
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initTitlebar() {
		// 查找各组件
		titlebarView = findViewById(R.id.titlebar_info_center_message);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);

		titleBtnLeft.setOnClickListener(this);

		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		netErrorLayout = findViewById(R.id.net_error_layout_info_center_message);
		netErrorLayout.setOnClickListener(this);

		emptyTipLayout = findViewById(R.id.empty_tip_message);
		initPullList();
	}

	private void initPullList() {
		// 下拉刷新列表
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_infocenter_my_message);
		// Pull-up gestures are disabled; reaching the list's end instead triggers
		// onPullUpToRefresh.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOnRefreshListener(this);
		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This registration, cleared in onPause, is what refreshData compares against.
		MaiziApplication.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MaiziApplication.getInstance().setCurrentActivity(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public void refreshData() {
		// Refreshes only while this activity is between onResume and onPause, so calls made while
		// it is in the background are ignored.
		if(MaiziApplication.getInstance().getCurrentActivity() == this){
			mPullListView.doPullRefreshing(true, 20);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currPage = 1;
		getMyMessage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request; message 6 decrements it again on failure.
		currPage++;
		getMyMessage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			// Only a follow notice without a target opens the follower's profile, and not when the
			// follower is the user themselves; other items do nothing. Any exception, such as a
			// null adapter, shows an error toast instead.
			MessageItem msg = (MessageItem) mAdapter.getItem(position);
			TargetItem target = msg.getTarget();
			if(target ==  null && "关注了你".equals(msg.getAction_head())){
				long userId = msg.getUser_id();
				if(!AccountUtil.isMyself(userId)){
					Intent intent = new Intent(this, FriendProfileActivity.class);
					intent.putExtra("TARGET_ID", userId);
					startActivity(intent);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			showToast("数据错误，无法进入！");
		}
	}
}
