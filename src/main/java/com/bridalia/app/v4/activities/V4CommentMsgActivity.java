/*
 * Shows the comment messages in a pull-to-refresh list. onCreate starts a pull-down refresh, which
 * reaches onPullDownToRefresh and sends requestData with message type 1. On success the parsed
 * list replaces mItems. The adapter is created on the first load and refreshed with the new list
 * after that. Both the success and failure paths close the refresh header.
 */
package com.bridalia.app.v4.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.adapter.V4CommentMsgAdapter;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4MessageItem;
import com.bridalia.app.v4.http.response.V4ResMessage;

import java.util.List;

import org.xutils.http.RequestParams;

public class V4CommentMsgActivity extends BaseActivityV4 implements PullToRefreshBase.OnRefreshListener<ListView>,
AdapterView.OnItemClickListener{
	private static final String CURR_TITLE = "评论我的";
	
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private V4CommentMsgAdapter mAdapter;
	
	/**
	 * Replaced by each successful response. The adapter receives this reference on creation and
	 * the new list on later loads.
	 */
	private List<V4MessageItem> mItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_msg_comment);
		super.init();
		//刷新
		mPullListView.doPullRefreshing(true, 200);
	}
	
	private void initData(){
		LogUtil.d(TAG, "初始化数据");
		// The first success creates and attaches the adapter. Later ones pass the new list to
		// notifyDataSetChanged(mItems) instead of attaching a second adapter.
		if(mAdapter==null){
			mAdapter=new V4CommentMsgAdapter(V4CommentMsgActivity.this, mItems);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged(mItems);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void requestData(int type) {
		RequestParams params=new RequestParams("http://www.edu-platform.example/v4/getMsgList/");
		// Fixed at 1 for this screen. The request type argument is passed through to the callbacks
		// separately.
		params.addBodyParameter("type", String.valueOf(1));
		
		super.requestData(params, type);
	}

	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:" + result);

		V4ResMessage reData = new Gson().fromJson(result,  V4ResMessage.class);
		if (reData.isSuccess()) {
			mItems=reData.getData().getList();
			initData();
		}else{
			showToast(String.valueOf(reData.getMessage()));
		}
		
		// Runs whether or not the server reports success, so the refresh header always closes. A
		// failed response only shows its message in a toast.
		mPullListView.onPullDownRefreshComplete();
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if (ex != null) {
			ex.printStackTrace();
		}
		showToast("数据加载失败");
		mPullListView.onPullDownRefreshComplete();
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView
				.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);

		LogUtil.d(TAG, "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		initPullList();
	}
	
	private void initPullList() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.v4_lv_common);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOnRefreshListener(this);

		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);//去除分割线
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		
		// The list is treated as complete after each load, so no further pages are asked for.
		// onPullUpToRefresh is left empty.
		mPullListView.setHasMoreData(false);//不加载下一页
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestData(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	/**
	 * Item taps are registered but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
