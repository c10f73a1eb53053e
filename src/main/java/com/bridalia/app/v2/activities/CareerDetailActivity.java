/*
 * Shows the stages and courses of one career track as a single list in which each stage title row
 * is followed by its course rows. The track comes from a serialized V4Career extra, or from a
 * CareerCourseItem JSON extra that is converted into one. Without either, the screen closes. Each
 * pull-down calls requestData(0), which posts the career ID through the base class; results arrive
 * in onRequestSuccess or onRequestFailed. Those methods pass UI work to a main-thread handler:
 * message 2 ends the refresh and stamps the time, then sends message 1 to bind the adapter, while
 * message 6 reports an error. Tapping a finished course opens the course player.
 */
package com.bridalia.app.v2.activities;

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

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.VocationStageListAdapter;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.StageCourseItem;
import com.bridalia.app.v2.entity.VocationStageItem;
import com.bridalia.app.v2.entity.response.ResponseCareerDetailEntity;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.entity.V4Course;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 职业课程列表详情
 *
 */
public class CareerDetailActivity extends BaseActivityV4 implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>{
	private static final String CURR_TITLE = "企业直通班详情";
	
	private ListView mListView;
	private PullToRefreshListView mPullListView;
	private VocationStageListAdapter mAdapter;
	/**
	 * Flat list where title rows (stages) and course rows alternate in response order; onItemClick
	 * tells them apart with isTitle.
	 */
	private List<VocationStageItem> mItems;//VocationStageItem,既可能是课程，也可能是阶段
	
	/**
	 * Passed to the adapter until a successful response replaces it with the career's description.
	 */
	private String currCareerDesc="课程介绍";
	
	private V4Career mCareer;
	
	/**
	 * Created on the main thread, so it runs there. It handles only what values 1, 2 and 6; any
	 * other value is ignored.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://数据加载完毕
				if(mAdapter==null){
					mAdapter=new VocationStageListAdapter(currCareerDesc, CareerDetailActivity.this,mItems);
					mListView.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged(currCareerDesc,mItems);
				}
				break;
			case 2://停止刷新
				mPullListView.onPullDownRefreshComplete();//停止刷新
				setLastUpdateTime();//更新刷新时间
				// Binding the adapter is queued behind the refresh completion and timestamp update
				// rather than done inline.
				mHandler.sendEmptyMessage(1);
				break;
			case 6://加载失败
				mPullListView.onPullDownRefreshComplete();//停止刷新
				// Messages sent with sendEmptyMessage(6) carry an empty bundle, so errorMsg is
				// null and the default text is used.
				String errorMsg=msg.getData().getString("errorMsg");
				if(TextUtils.isEmpty(errorMsg)){
					errorMsg="企业直通班详情加载失败";
				}
				showToast(errorMsg);
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocation_detail_v3);
		mCareer=(V4Career) getIntent().getSerializableExtra("CAREER_OBJ");
		// The v2 screens pass a CareerCourseItem as Gson JSON under CAREER_JSON instead.
		if (mCareer == null && getIntent().hasExtra("CAREER_JSON")) {
			CareerCourseItem item = gson.fromJson(getIntent().getStringExtra("CAREER_JSON"), CareerCourseItem.class);
			mCareer = new V4Career();
			// Only the ID and name are carried over; they are all that setDetailInfo and
			// requestData read.
			mCareer.setCareer_id(item.getCareer_id());
			mCareer.setCareer_name(item.getName());
		}
		// Without either extra the screen closes before init. Every other method dereferences
		// mCareer and relies on this check.
		if(mCareer == null){
			showToast("企业直通班信息加载失败");
			finish();
		}else{
			super.init();//先完成ActivityV4基础组件的初始化
			setDetailInfo();
			setLastUpdateTimeFromCache();
			initData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 设置详情
	 */
	private void setDetailInfo(){
		// titleTxtCenter is assigned in initTitlebar, so onCreate calls this after super.init();
		// an empty name keeps the default title.
		if(!TextUtils.isEmpty(mCareer.getCareer_name())){
			titleTxtCenter.setText(mCareer.getCareer_name());
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		LogUtil.d(TAG, "初始化数据");
		// A fresh list on every call, including the retry from the error layout.
		mItems=new ArrayList<VocationStageItem>(0);
		if(NetworkUtil.isConnected(this)){
			mPullListView.doPullRefreshing(true, 200);
		}else{
			showToast(getString(R.string.txt_network_error));
			displayNetErrorLayout(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			finish();
			break;
		// Tapping the network error layout hides it and runs the whole initial load again.
		case R.id.net_error_layout_career_detail://网络错误
			displayNetErrorLayout(false);//隐藏提示
			initData();//重新加载数据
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
		LogUtil.d(TAG, "initTitlebar complete");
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
		mPullListView=(PullToRefreshListView) findViewById(R.id.lv_vocation_stage);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setOnRefreshListener(this);
		mListView=mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VocationStageItem item=(VocationStageItem) mAdapter.getItem(position);
		// Stage title rows do nothing on tap; course rows marked as updating only show a notice.
		if(!item.isTitle()){//如果不是标题
			if(item.isUpdating()){//如果是更新中
				showToast("该课程还在更新中哦，请耐心等待吧");
			}else{
				V4Course course=new V4Course();
				course.setCourse_id(item.getCourse_id());
				course.setImg_url(item.getImg_url());
				course.setCourse_name(item.getLessonName());
				// A course ID of zero or below is treated as bad data and shows an error instead
				// of opening the player.
				if(course.getCourse_id()>0){
					Intent intent=new Intent(this,CoursePlayingActivityVtm.class);
					intent.putExtra("COURSE_OBJ", course);
					startActivity(intent);
				}else{
					showToast("课程信息错误");
				}
				
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestData(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mHandler.sendEmptyMessageDelayed(3, 1000);
	}
	
	/**
	 * 从缓存中加载最后更新时间
	 */
	private void setLastUpdateTimeFromCache(){
		// One fixed key for all careers, so every detail screen shows the time of the most recent
		// refresh of any career.
		String temp=(String) SharedPreferencesUtil.getParam(this, "lastUpdateTime_VocationDetail", "");
		LogUtil.d(TAG, "cache time:"+temp);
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
		LogUtil.d(TAG, "setLastUpdateTime called");
		String text=PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		// Update the LastUpdatedLabel显示最后更新时间
		mPullListView.setLastUpdatedLabel(text);
		//本地保存最后一次更新时间
		SharedPreferencesUtil.setParam(this, "lastUpdateTime_VocationDetail",text);
	}

	@Override
	protected void requestData(int type) {
		RequestParams params = new RequestParams("http://www.edu-app.example/v4/getCareerDetail/");
		// The numeric career ID is sent as a string body parameter.
		params.addBodyParameter("career_id", String.valueOf(mCareer.getCareer_id()));
    	super.requestData(params, type);
	}

	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:"+result);
		try {
			// Any parse problem, or a missing data object or stage list, throws into the catch
			// below and ends as message 6 with the default text.
			ResponseCareerDetailEntity re=gson.fromJson(result,ResponseCareerDetailEntity.class);
			if(re.isSuccess()){
				VocationStageItem p,c;
				// Cleared before rebuilding so repeated refreshes do not append duplicate rows.
				mItems.clear();
				List<ResponseCareerDetailEntity.Stage> stages = re.getData().getStage();
				//按阶段展开：阶段标题后紧跟该阶段的课程
				for (ResponseCareerDetailEntity.Stage s : stages) {
					p = new VocationStageItem();
					p.setStageName(s.getStage_name());
					p.setStageDesc(s.getStage_desc());
					p.setTitle(true);
					mItems.add(p);
					// count marks the last course of a stage: for a stage with 3 courses, only the
					// third row gets setLast(true). A stage with no courses adds only its title
					// row.
					int count = 0;
					for (StageCourseItem child : s.getList()) {
						count++;
						c = new VocationStageItem();
						c.setCourse_id(child.getCourse_id());
						c.setImg_url(child.getImg_url());
						c.setLessonName(child.getName());
						c.setTitle(false);
						// Any non-zero updating flag from the server marks the course as still in
						// progress.
						c.setUpdating(child.getUpdating()!=0);
						c.setStage_id(s.getStage_id());
						if(count==s.getList().size()){
							c.setLast(true);
						}
						mItems.add(c);
					}
				}
				Message msg=mHandler.obtainMessage();
				msg.what=2;
				// Set before the message is sent, so the adapter built for message 1 sees the new
				// description.
				currCareerDesc=re.getData().getDesc();
				mHandler.sendMessage(msg);
			}else{
				Message msg=mHandler.obtainMessage();
				msg.what=6;
				// The server message rides in the message bundle; when it is empty, the handler
				// falls back to its default text.
				msg.getData().putString("errorMsg", re.getMessage());
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Json 解析失败,response:"+result);
			mHandler.sendEmptyMessage(6);
		}
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if(ex != null) ex.printStackTrace();
		// Network failures share the parse-error path and show the default failure text.
		mHandler.sendEmptyMessage(6);
	}
}
