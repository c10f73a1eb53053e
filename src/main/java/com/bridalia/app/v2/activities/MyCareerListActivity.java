/*
 * Shows the signed-in user's enterprise career-track courses in a pull-to-refresh list loaded from
 * the server. onCreate posts message 4 to mHandler. The handler restores the cached "last updated"
 * label and calls initData, which starts a pull-down refresh. The refresh runs getMyCareer, whose
 * callback fills careerItems, creates or updates mAdapter and stamps the refresh time. Tapping a
 * row rebuilds the row as a CareerCourseItem and opens LPSMyCourseActivity with it as JSON.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.bridalia.app.v2.adapter.MyCareerListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.entity.response.ResponseMyCareerEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCareerListActivity extends BaseSwipeActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener {

	private static final String CURR_TITLE = "企业直通班";// 【标题】
	/**
	 * Read once in onCreate; when null, every refresh shows a toast and sends no request.
	 */
	private AccountInfo account;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private MyCareerListAdapter mAdapter;

	/**
	 * Replaced by each successful response and set to null on failure; initData puts an empty list
	 * back when it is null.
	 */
	private List<MyCourseItem> careerItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_career_list);

		// Loaded before the first refresh is posted, so getMyCareer always sees the stored login
		// state.
		account = AccountUtil.getLoginedAccount(this);

		super.init();

		// Posting the message instead of calling initData directly lets the start-up work run
		// after onCreate returns, through the handler.
		mHandler.sendEmptyMessage(4);

	}

	private void initData() {
		LogUtil.d("BaseActivity", "初始化数据");
		if (careerItems == null)
			careerItems = new ArrayList<MyCourseItem>(0);
		// Offline, no refresh starts; the error layout stays up until it is tapped, and onClick
		// then retries initData.
		if (NetworkUtil.isConnected(this))
			mPullListView.doPullRefreshing(true, 50);
		else {
			showTopTip(true, getString(R.string.txt_network_error), true);
			displayNetErrorLayout(true);
		}
	}

	private void getDataFromNet(int what) {

		getMyCareer();
	}

	private void getMyCareer() {
		if (account == null) {
			showToast("尚未登录!!!");
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("client", "android");
			params.addQueryStringParameter("androidVersion",
					String.valueOf(V3IndexActivity.vCode));
			params.addQueryStringParameter("userId",
					String.valueOf(account.getUser_id()));
			params.addQueryStringParameter("UUID", account.getUUID());

			HttpUtils http = new HttpUtils();
			// An expiry of zero stops xUtils from serving a cached response, so each pull asks the
			// server again.
			http.configCurrentHttpCacheExpiry(0);
			http.send(HttpRequest.HttpMethod.GET, "https://api.edu-app.example/v3/getMyCareer/",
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
							LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
							// Stays null if Gson throws, which sends a malformed body down the
							// same failure branch as a server error.
							ResponseMyCareerEntity re = null;
							try {
								re = new Gson().fromJson(responseInfo.result,
										ResponseMyCareerEntity.class);
							} catch (Exception e) {
								LogUtil.e("BaseActivity", "JSON解析失败："
										+ responseInfo.result, e);
								e.printStackTrace();
							}

							if (re != null && re.isSuccess()) {// 成功
								careerItems = re.getData().getList();
								// The adapter is built on the first success only; later successes
								// hand the new list to its notifyDataSetChanged overload.
								if (mAdapter == null) {
									mAdapter = new MyCareerListAdapter(
											MyCareerListActivity.this,
											careerItems);
									mListView.setAdapter(mAdapter);
								} else
									mAdapter.notifyDataSetChanged(careerItems);
								setLastUpdateTime();
							} else {
								careerItems = null;
								showTopTip(true, "数据加载失败", true);
							}
							// Called on every outcome so the refresh header never stays stuck in
							// its loading state.
							mPullListView.onPullDownRefreshComplete();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							careerItems = null;
							showTopTip(true, "数据加载失败", true);
							mPullListView.onPullDownRefreshComplete();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			finish();
			break;
		// Tapping the error layout hides it and reruns initData, which checks the network again.
		case R.id.net_error_layout_index_teacher:
			displayNetErrorLayout(false);
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initComponent() {
		initPullList();
		netErrorLayout = findViewById(R.id.net_error_layout_index_teacher);
		netErrorLayout.setOnClickListener(this);
	}

	private void initPullList() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_career_list);

		// Only pull-down refresh is used; onPullUpToRefresh is left empty to match.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setOnRefreshListener(this);

		// Row clicks are registered on the inner ListView, not the pull wrapper.
		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 4:// 初始化
				setLastUpdateTimeFromCache();
				initData();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is turned into a CareerCourseItem: course_id becomes career_id, and name, image
		// URL and id are copied over.
		MyCourseItem item = (MyCourseItem) mAdapter.getItem(position);
		CareerCourseItem career = new CareerCourseItem();
		career.setCareer_id(item.getCourse_id());
		career.setName(item.getName());
		career.setImg_url(item.getImg_url());
		career.setId(item.getId());
		String careerJson = new Gson().toJson(career);

		Intent intent = new Intent(this, LPSMyCourseActivity.class);
		intent.putExtra("CAREER_JSON", careerJson);
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// The connectivity check is repeated here because a user can pull while offline after
		// start-up.
		if (NetworkUtil.isConnected(this))
			getDataFromNet(2);
		else{
			showTopTip(true, getString(R.string.txt_network_error), true);
			mPullListView.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * 设置刷新时间为缓存值。
	 */
	private void setLastUpdateTimeFromCache() {
		// The key ends in the class's simple name, so this screen keeps its own timestamp, for
		// example "v3_lastUpdateTime_MyCareerListActivity".
		String temp = (String) SharedPreferencesUtil.getParam(this,
				"v3_lastUpdateTime_" + getClass().getSimpleName(), "");
		LogUtil.d("BaseActivity", "cache time:" + temp);
		// With no saved value, as on first launch, the current time is shown and saved at once.
		if (temp.isEmpty())
			setLastUpdateTime();
		else
			mPullListView.setLastUpdatedLabel(temp);
	}

	/**
	 * 设置刷新时间。
	 */
	private void setLastUpdateTime() {
		LogUtil.d("BaseActivity", "setLastUpdateTime called");
		// The formatted text is shown on the list header and saved, so the next launch can show it
		// before any request finishes.
		String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);

		SharedPreferencesUtil.setParam(this,
				"v3_lastUpdateTime_" + getClass().getSimpleName(), text);
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_career_list);
		titleBtnLeft = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView
				.findViewById(R.id.titletxt_center_act);
		// The fixed title is shown; the left title button goes to onClick, which closes the
		// screen.
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}
}
