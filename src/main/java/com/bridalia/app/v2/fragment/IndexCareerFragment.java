/*
 * Lists career courses in a two-column pull-to-refresh grid, reading the local GreenDAO table
 * first and falling back to a network fetch when it is empty. Each grid update runs on the main
 * thread through numbered mHandler messages, so database reads, Volley callbacks and refresh
 * completion all meet in handleMessage. mItems is the shared list: getDataFromDB or the network
 * response replaces it, and the handler then binds it to the adapter or writes it back to the
 * database. Tapping an item serializes it to JSON and opens CareerDetailActivity.
 */
package com.bridalia.app.v2.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CareerDetailActivity;
import com.bridalia.app.v2.adapter.CareerCourseGridAdapter;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.dao.CareerDao;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.response.ResponseCareerEntity;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class IndexCareerFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<GridView>, AdapterView.OnItemClickListener {

	private PullToRefreshGridView mPullGridView;
	private GridView mGridView;
	private CareerCourseGridAdapter mAdapter;
	private List<CareerCourseItem> mItems;
	private GreenDAOManger daoManger;
	private CareerDao careerDao;
	
	/**
	 * Message codes: 1 binds a list read from the database, 2 finishes a successful pull refresh,
	 * 4 is the delayed first load, 5 reports a failed fetch, 6 writes mItems to the database and 7
	 * reloads when the fragment is shown again with nothing to display.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The first bind creates the adapter with the screen width. Later binds hand the
				// new list to the adapter's notifyDataSetChanged(List) overload instead of
				// replacing it.
				if(mAdapter == null){
					mAdapter = new CareerCourseGridAdapter(mListener.getScreenWidth(),mItems,mContext);
					mGridView.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged(mItems);
				}
				break;
			case 2:
				mPullGridView.onPullDownRefreshComplete();
				setLastUpdateTime();
				mAdapter.notifyDataSetChanged(mItems);
				
				// The database write runs 400 ms later as message 6, after the grid has already
				// been updated with the fetched list.
				sendEmptyMessageDelayed(6,400);
				break;
			case 4:
				setLastUpdateTimeFromCache();
				// initData may queue message 1 or start a network refresh. The adapter is built
				// here right away with whatever list initData left in mItems, so later messages 1
				// and 2 find mAdapter set.
				initData();
				
				mAdapter = new CareerCourseGridAdapter(mListener.getScreenWidth(),mItems,mContext);
				mGridView.setAdapter(mAdapter);
				break;
			case 5:
				mListener.showTopTip(true, "数据加载失败", true);
				mPullGridView.onPullDownRefreshComplete();
				break;
				
			case 6:
				LogUtil.d("BaseFragment", "保存到数据库,size:"+mItems.size());
				// Stores the list just fetched, so that the next initData can serve it from the
				// database without a network call.
				careerDao.coverList(mItems);
				break;
			case 7:
				initData();
				break;
				
			}
		   
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("BaseFragment", "IndexCareerFragment onCreateView() called");
		root = inflater.inflate(R.layout.fragment_index_career, null);
		daoManger = new GreenDAOManger(mContext);
		careerDao = daoManger.getDaoSession().getCareerDao();
		
		super.init();
		
		// 延迟加载数据
		mHandler.sendEmptyMessageDelayed(4, 350);
		return root;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// show begin fragment
		if (!hidden) {
			// Reloads only when nothing is loaded yet, using the same 350 ms delay as the first
			// load.
			if(mItems==null || mItems.size()==0){
				mHandler.sendEmptyMessageDelayed(7, 350);
			}
		}else{
			displayNetErrorLayout(false);
		}
	}
	
	/**
	 * 初始化数据
	 * 优先从数据中获取缓存数据，
	 * 若本地没有数据，则从网络中加载
	 */
	private void initData(){
		LogUtil.d("BaseFragment", "初始化数据");
		// This empty list is replaced at once by the list from getDataFromDB.
		mItems = new ArrayList<CareerCourseItem>(0);
		
		LogUtil.d("BaseFragment", "1从数据库中加载数据");
		getDataFromDB();
		
		if(mItems.size() == 0){
			LogUtil.d("BaseFragment", "1.1数据库中无数据,判断网络是否可用");
			if(NetworkUtil.isConnected(mContext)){
				LogUtil.d("BaseFragment", "1.1.1从网络加载数据");
				// Network loading goes through the pull-to-refresh control instead of calling
				// getDataFromNet directly. onPullDownToRefresh then performs the fetch and reports
				// the result as message 2.
				mPullGridView.doPullRefreshing(true, 50);
			}else{
				LogUtil.d("BaseFragment", "1.1.2告知网络错误");
				mListener.showTopTip(true, getString(R.string.txt_network_error), true);
				displayNetErrorLayout(true);
			}
		}else{
			// The list is already in mItems, so only the bind step is queued.
			mHandler.sendEmptyMessage(1);
		}
	}
	
	private void getDataFromDB(){
		LogUtil.d("BaseFragment", "1.从数据库中加载数据");
		mItems = careerDao.loadAll();
		LogUtil.d("BaseFragment", "数据库中记录数:"+mItems.size());
	}
	
	/**
	 * what is the message sent on a successful fetch; the only caller passes 2. Volley delivers
	 * both callbacks on the main thread, and mItems is replaced there before the handler is
	 * notified.
	 */
	private void getDataFromNet(final int what){
		final long startTime = System.currentTimeMillis();
		// No query parameters are added, so the URL is requested as given.
		Map<String, Object> qparams = new HashMap<String, Object>();
		String url = VolleyUtil.getAbsolutUrl("http://api.learning-app.example/v2/getCareerCourse", qparams);
		StringRequest stringRequest = new StringRequest(url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						LogUtil.d("BaseFragment", "数据加载成功,耗时:"+(System.currentTimeMillis() - startTime)+"ms");
						
						try {
							Gson gson=new Gson();
							ResponseCareerEntity re = gson.fromJson(response,ResponseCareerEntity.class);
							if(re.isSuccess()){
								mItems = re.getData().getList();
								mHandler.sendEmptyMessage(what);
							}else{
								mHandler.sendEmptyMessage(5);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("BaseFragment", "Json 解析失败,response:"+response);
							mHandler.sendEmptyMessage(5);
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e("BaseFragment", error.getMessage(), error);
						mHandler.sendEmptyMessage(5);
					}
		});
		RequestManager.getRequestQueue().add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the error layout hides it and runs the database-then-network load again.
		case R.id.net_error_layout_index_career:
			displayNetErrorLayout(false);
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initComponent() {
		initPullGrid();
		netErrorLayout = root.findViewById(R.id.net_error_layout_index_career);
		netErrorLayout.setOnClickListener(this);
 
	}
 
	private void initPullGrid(){
		mPullGridView = (PullToRefreshGridView)root.findViewById(R.id.gv_career_course);
		// Only pull-down refresh is enabled, which is why onPullUpToRefresh is left empty.
		mPullGridView.setPullLoadEnabled(false);
		mPullGridView.setScrollLoadEnabled(false);
		mPullGridView.setOnRefreshListener(this);
		
		mGridView = mPullGridView.getRefreshableView();
		mGridView.setNumColumns(2);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setSelector(R.color.transparent);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		if(NetworkUtil.isConnected(mContext)){
			getDataFromNet(2);
		}else{
			mListener.showTopTip(true, getString(R.string.txt_network_error), true);
			mPullGridView.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		 
	}
	
	private void setLastUpdateTimeFromCache() { 
		// The key is "v3_lastUpdateTime_" followed by the class's simple name, e.g.
		// "v3_lastUpdateTime_IndexCareerFragment", the same key setLastUpdateTime writes. The cast
		// relies on the "" default giving back a String.
		final String temp = (String) SharedPreferencesUtil.getParam(mContext,"v3_lastUpdateTime" + "_" + IndexCareerFragment.this.getClass().getSimpleName(), "");
		LogUtil.d("BaseFragment", "cache time:"+temp);
		if(temp.isEmpty()){
			// With no stored time, the current time is shown and saved.
			setLastUpdateTime();
		}else{
			mPullGridView.setLastUpdatedLabel(temp);
			 
		}
		
	}

	private void setLastUpdateTime() {
		LogUtil.d("BaseFragment", "setLastUpdateTime called");
		
		final String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		
		mPullGridView.setLastUpdatedLabel(text);
		// Saving the label lets the next launch show it through setLastUpdateTimeFromCache.
		SharedPreferencesUtil.setParam(mContext,"v3_lastUpdateTime" + "_" + IndexCareerFragment.this.getClass().getSimpleName(), text);
		
		 
	}

	/**
	 * 进入轨道界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is passed to CareerDetailActivity as a JSON string in the "CAREER_JSON" extra.
		CareerCourseItem item = (CareerCourseItem) mAdapter.getItem(position);
		String careerJson = new Gson().toJson(item);
		Intent intent =new Intent(mContext, CareerDetailActivity.class);
		intent.putExtra("CAREER_JSON", careerJson);
		mContext.startActivity(intent);
	}

	@Override
	protected void initTitlebar() {
		
	}
}
