/*
 * Shows a pull-to-refresh list of recommendation messages filled with ten empty V4MessageItem
 * objects, since requestData and the refresh callbacks do nothing. onCreate sets the layout, runs
 * the base init and then fills the list. The title bar's back button is the only wired action.
 */
package com.bridalia.app.v4.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.adapter.V4RecommMsgAdapter;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4MessageItem;

import java.util.ArrayList;
import java.util.List;

public class V4RecommMsgActivity extends BaseActivityV4 implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private final static String CURR_TITLE = "精彩推荐";
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private V4RecommMsgAdapter mAdapter;
	/**
	 * Owned by this activity and handed to the adapter, which reads the same list object.
	 */
	private List<V4MessageItem> mItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_msg_recomm);
        // initData sets the adapter on mListView, so it must run only after initPullList has
        // looked up the list view.
        super.init();
        initData();
	}
	
	private void initData(){
		LogUtil.d(TAG, "初始化数据");
		// The list is made lazily, so a repeated call keeps the items already added.
		if(mItems ==null){
			mItems = new ArrayList<V4MessageItem>(0);
		}
		
		// Each call appends ten default items, so two calls leave twenty.
		for(int i=0;i<10;i++){
			V4MessageItem item = new V4MessageItem();
			mItems.add(item);
		}
		
		// The adapter is created and attached once; later calls only ask the existing adapter to
		// refresh from the list.
		if(mAdapter ==null){
			mAdapter = new V4RecommMsgAdapter(this,mItems);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged(mItems);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left button is the only click source registered with this listener.
		case R.id.titlebtn_left_act:
			onBackPressed();
			break;
		}
	}
	
	@Override
	protected void requestData(int type) {

	}

	@Override
	protected void onRequestSuccess(int type,String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:"+result);

	}

	@Override
	protected void onRequestFailed(int type,Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if(ex!=null)
			ex.printStackTrace();

	}

	@Override
	protected void initTitlebar() {
		titlebarView=findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter=(TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);

		titleBtnLeft.setOnClickListener(this);
		LogUtil.d(TAG, "initTitlebar complete");
		
	}

	@Override
	protected void initComponent(){
		initPullList();
	}
	
	private void initPullList(){
		mPullListView = (PullToRefreshListView) findViewById(R.id.v4_lv_common);
		// Pull-up loading is off and scroll-to-end loading is on, while the no-more-data flag
		// below marks the list as having no further page.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOnRefreshListener(this);
		mListView = mPullListView.getRefreshableView();
		// The zero height and null divider together draw the rows with no separators.
		mListView.setDividerHeight(0); 
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mPullListView.setHasMoreData(false);
		
	}
	

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
