/*
 * Shows the people signed up for one activity in a pull-to-refresh list, loaded by a GET request
 * keyed by the activity ID from the intent. onCreate reads that ID and the logged-in account, runs
 * the base setup that builds the title bar and list, restores the last-refresh label, then starts
 * a refresh if the device is online. Each pull-down sends the request. A successful parse installs
 * a new adapter over the returned list and saves the refresh time in SharedPreferences. Tapping a
 * row opens that user's profile unless it is the logged-in user.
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
import com.bridalia.app.v2.adapter.FriendsListAdapter;
import com.bridalia.app.v2.base.BaseActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseFriendsEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v3.entity.FriendItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 活动报名人列表
 */
public class AllSignListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener{
	private static final String CURR_TITLE = "活动人员";
	
	private ListView mListView;
	private PullToRefreshListView mPullListView;
	private FriendsListAdapter mAdapter;
	private List<FriendItem> mItems;
	/**
	 * Overwritten in onCreate by the TARGET_ID extra, so it becomes null when that extra is
	 * absent; it is sent as the activityId query parameter.
	 */
	private String targetId="";//此处是指活动ID
	/**
	 * May be null when nobody is logged in; onItemClick treats a null account as "not the tapped
	 * user".
	 */
	private AccountInfo account;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_sign_list);
		targetId=getIntent().getStringExtra("TARGET_ID");
		LogUtil.d("BaseActivity", "目标ID:" + targetId);
		account = AccountUtil.getLoginedAccount(AllSignListActivity.this);
		// mPullListView is assigned only in initPullList, reached from initComponent, and both
		// calls below dereference it, so they must follow this base setup.
		super.init();//先完成基础组件的初始化
		setLastUpdateTimeFromCache();
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		LogUtil.d("BaseActivity", "初始化数据");
		// Kept non-null before any load; a successful response later replaces the reference
		// outright.
		if(mItems==null){
			mItems=new ArrayList<FriendItem>(0);
		}
		if(NetworkUtil.isConnected(this)){
			// Starts the pull-down refresh from code; the request itself is sent from
			// onPullDownToRefresh.
			mPullListView.doPullRefreshing(true, 50);
		}else{
			showTopTip(true, getString(R.string.txt_network_error), true);
			// Offline at start: no request is made and the error layout is shown instead of an
			// empty list.
			displayNetErrorLayout(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			finish();
			break;
		}
	}
	
	
	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}
	
	@Override
	protected void initComponent() {
		netErrorLayout=findViewById(R.id.net_error_layout_career_detail);
		netErrorLayout.setOnClickListener(this);
		initPullList();
	}
	/**
	 * 初始化PullList相关配置
	 */
	private void initPullList() {
		mPullListView=(PullToRefreshListView) findViewById(R.id.lv_friends_list);
		// Pull-up and scroll loading are both off, so pull-down is the only way a load starts and
		// onPullUpToRefresh stays empty.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setOnRefreshListener(this);
		mListView=mPullListView.getRefreshableView();
		//去除分割线
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * 获取活动报名人员列表
	 */
	private void getMyRelationship(){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userId","");
		params.addQueryStringParameter("UUID","");
		//活动ID
		params.addQueryStringParameter("activityId",targetId);
		HttpUtils http=new HttpUtils();
		//设置不使用缓存
		http.configCurrentHttpCacheExpiry(0); 
		http.send(HttpRequest.HttpMethod.GET, "https://api.edu-app.example/v3/getAllSignList/", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Skips parsing and view updates once the activity is closing, since the callback
				// can arrive after the user has left.
				if(!isFinishing()){
					LogUtil.d("BaseActivity", "JSON--->"+responseInfo.result);
					ResponseFriendsEntity re=null;
					try {
						// A malformed body is only logged here; re stays null and the code falls
						// through to the generic failure tip below.
						re=new Gson().fromJson(responseInfo.result, ResponseFriendsEntity.class);
					} catch (Exception e) {
						LogUtil.e("JSON/Error", "JSON Formate Error,JSON:"+responseInfo.result,e);
					}
					if(re!=null&&re.isSuccess()){
						// mItems is replaced by the response list rather than refilled. The
						// adapter is built from the current list on every successful load.
						mItems=re.getData().getList();
						if(mAdapter==null){
							mAdapter=new FriendsListAdapter(AllSignListActivity.this, mItems);
							mListView.setAdapter(mAdapter);
						}else{
							mAdapter=new FriendsListAdapter(AllSignListActivity.this, mItems);
							mListView.setAdapter(mAdapter);
						}
						setLastUpdateTime();//更新刷新时间
					}else{
						// The server's own message is preferred; a null response or an empty
						// message shows the generic failure text.
						if(re!=null&&!TextUtils.isEmpty(re.getMessage())){
							showTopTip(true, String.valueOf(re.getMessage()), true);
						}else{
							showTopTip(true, "数据加载失败", true);
						}
					}
					// Runs after both the success and error branches so the refresh header always
					// collapses while the screen is alive.
					mPullListView.onPullDownRefreshComplete();//停止刷新
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				showTopTip(true, "数据加载失败", true);
				mPullListView.onPullDownRefreshComplete();//停止刷新
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(NetworkUtil.isConnected(this)){
			getMyRelationship();
		}else{
			showTopTip(true, getString(R.string.txt_network_error), true);
			mPullListView.onPullDownRefreshComplete();//停止刷新
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	
	/**
	 * 从缓存中加载最后更新时间
	 */
	private void setLastUpdateTimeFromCache(){
		// The key ends with the class's simple name, so this screen keeps its own timestamp; the
		// empty default marks a first run.
		String temp=(String) SharedPreferencesUtil.getParam(this, "v3_lastUpdateTime_"+getClass().getSimpleName(), "");
		LogUtil.d("BaseActivity", "cache time:"+temp);
		// With no stored time, the current time is written so the label is never blank.
		if(temp.isEmpty()){
			setLastUpdateTime();
		}else{
			mPullListView.setLastUpdatedLabel(temp);
		}
	}

	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdateTime(){
		LogUtil.d("BaseActivity", "setLastUpdateTime called");
		String text=PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		// Update the LastUpdatedLabel显示最后更新时间
		mPullListView.setLastUpdatedLabel(text);
		//本地保存最后一次更新时间
		SharedPreferencesUtil.setParam(this, "v3_lastUpdateTime_"+getClass().getSimpleName(),text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 跳转到好友个人中心
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mAdapter is created only after a successful load, and rows exist only then, so it is set
		// whenever a row can be tapped.
		FriendItem item=(FriendItem) mAdapter.getItem(position);
		if(item!=null){
			long userId=item.getUser_id();
			LogUtil.d("BaseActivity", "跳转好友个人中心,id:"+userId);
			// Compares numeric IDs: a logged-in user with ID 42 tapping the row whose user_id is
			// 42 gets no navigation; any other ID, or no account, opens the profile.
			if(account==null || account.getUser_id()!=userId){//不是去自己的个人中心
				Intent intent=new Intent(this, FriendProfileActivity.class);
				intent.putExtra("TARGET_ID", userId);
				startActivity(intent);
			}
		}
	}
}
