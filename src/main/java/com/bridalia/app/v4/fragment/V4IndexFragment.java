/*
 * Shows one learning task as a horizontal strip of item cards (project, test or video) and a paged
 * row of progress stars for the items completed so far. Data flows from refreshData into
 * requestData, and the server reply reaches onRequestSuccess, which rebuilds the cards in
 * initData; initData then builds the star pages in initViewPager. Tapping a card's start button
 * fetches that item's details and opens the matching screen. A share made from the task-completion
 * dialog posts a second request, and when that succeeds the task map opens. The current task is
 * shared by all of these steps, and its class id and item id are updated along the way.
 */
package com.bridalia.app.v4.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.activities.V4ClassMeetingActivity;
import com.bridalia.app.v4.activities.V4PayActivity;
import com.bridalia.app.v4.activities.V4ProjectDetailActivity;
import com.bridalia.app.v4.activities.V4TaskMapActivity;
import com.bridalia.app.v4.activities.V4TestActivity;
import com.bridalia.app.v4.base.RefreshAbleBaseFragmentV4;
import com.bridalia.app.v4.builder.V4ShareBuilder;
import com.bridalia.app.v4.commom.V4ShareCallback;
import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.entity.V4ShareEntity;
import com.bridalia.app.v4.entity.V4StarItem;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.entity.V4TaskInfo;
import com.bridalia.app.v4.entity.V4Test;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.http.response.V4ResProject;
import com.bridalia.app.v4.http.response.V4ResQuestion;
import com.bridalia.app.v4.http.response.V4ResTaskInfo;
import com.bridalia.app.v4.http.response.V4ResVideoTask;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.bridalia.app.v4.widget.RecoHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class V4IndexFragment extends RefreshAbleBaseFragmentV4 implements V4ShareCallback {
	
	private final static int REQUEST_TYPE_GET_TASK_INFO = 1;
	private final static int REQUEST_TYPE_GET_LESSON = 2;
	private final static int REQUEST_TYPE_GET_TEST = 3;
	private final static int REQUEST_TYPE_GET_PROJECT = 4;
	private static final int REQUEST_TYPE_ULOCK_TASK = 5;

	private static final int WHAT_SCAN_VIEW_SIZE = 1;
	private static final int WHAT_ANIMATION_STAR = 2;
	
	/**
	 * Static, so every instance and outside code see the same flag. refreshData clears it, and
	 * onResume reloads only while it is set.
	 */
	public static boolean needRefreshTaskInfo = true;
	
	private ViewPager mViewPager;
	private RecoHorizontalScrollView mScrollView;
	
	private LinearLayout mRecomLayout;
	private TextView tvCountDone;
	private TextView tvTotal;
	private TextView tvTitle;
	/**
	 * Card height in pixels, taken from the card container once it has been laid out; every card
	 * is given this height.
	 */
	private int layoutHeight = 0;
	
	private LayoutInflater mInflater;//布局装载器对象
	
	private List <V4TaskInfo> mItems;
	private List <V4StarItem> frontStars;
	
	/**
	 * Marks the first onResume, which follows onCreateView and its load, so that load is not done
	 * twice.
	 */
	private boolean isFirst = true;
	
	/**
	 * Runs on the thread that created the fragment. One message type polls for the layout size;
	 * the other drives the star animation one star at a time.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case WHAT_SCAN_VIEW_SIZE:
					// Polls every 20 ms until the container reports a height above zero, then
					// loads the task info once.
					layoutHeight = mRecomLayout.getHeight();
					if(layoutHeight > 0){
						mHandler.removeMessages(WHAT_SCAN_VIEW_SIZE);
						requestData(REQUEST_TYPE_GET_TASK_INFO);
					}else{
						mHandler.sendEmptyMessageDelayed(WHAT_SCAN_VIEW_SIZE, 20);
					}
					break;
				case WHAT_ANIMATION_STAR:
					// Animates the star at this index. animationStar then queues the next index,
					// so the stars appear in order.
					int position = (int) msg.obj;
					animationStar(position);
				default:
					break;
			}
		};
	};
	
	private V4Task currTask;
	
	/**
	 * With this constructor currTask stays null, so refreshData only shows an error toast and
	 * loads nothing.
	 */
	public V4IndexFragment(){};
	
	public V4IndexFragment(V4Task task){
		this.currTask = task;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_index_v4, container, false);
		mInflater = inflater;
		super.init();
		refreshData();
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On the first resume the data was just loaded in onCreateView. After that, the data
		// reloads only when the shared flag asks for it.
		if(!isFirst && needRefreshTaskInfo){
			refreshData();
		}
		isFirst = false;
	}
		
	private void refreshData(){
		// Drops any pending star-animation steps, so a chain from an earlier load does not keep
		// running on the star list that is about to be replaced.
		mHandler.removeMessages(WHAT_ANIMATION_STAR);
		if(currTask != null){
			showLoadingDialog(mContext, "");
			requestData(REQUEST_TYPE_GET_TASK_INFO);
			tvTitle.setText(currTask.getStageName() + " - " + currTask.getTask_name());
		}else{
			mListener.showToast("任务信息错误");
		}
		// The flag is cleared even when currTask is null and no request was sent.
		needRefreshTaskInfo = false;
	}
	
	/**
	 * Rebuilds the card strip from mItems. A blank spacer view goes at each end, and each card is
	 * the screen width minus two margins. For example, a 1080 px screen gives a margin of
	 * 1080*50/750 = 72 and a card width of 936.
	 */
	private void initData(int doneCount){
		layoutHeight = mRecomLayout.getHeight();
		mRecomLayout.removeAllViews();
		int mScreenWidth = ScreenUtils.getScreenWidth(mContext);
		int mSpaceWidth = mScreenWidth * 50 / 750;
		int mItemWidth = mScreenWidth - mSpaceWidth * 2;
		
		View spaceLeft = mInflater.inflate(R.layout.item_v4_recom_space, null);
		mRecomLayout.addView(spaceLeft);
		int count = 0;
		// Items whose type is not project, task project, test or lesson get no card and are not
		// counted, so count can be smaller than mItems.size().
		for (V4TaskInfo task : mItems) {
			View child = null;
			if("PROJECT".equals(task.getItem_type()) || "TASK_PROJECT".equals(task.getItem_type())){
				//实战项目
				child = mInflater.inflate(R.layout.item_v4_index_task_project, null);
				setProjectInfo(child,task);
			}else if("TEST".equals(task.getItem_type())){
				//答题任务
				child = mInflater.inflate(R.layout.item_v4_index_task_test, null);
				setTestInfo(child,task);
			}else if("LESSON".equals(task.getItem_type())){
				//视频讲解
				child = mInflater.inflate(R.layout.item_v4_index_task_video, null);
				ImageView completeIcon = (ImageView) child.findViewById(R.id.v4_img_video_complete);
				completeIcon.setVisibility(task.isItem_done() ? View.VISIBLE : View.INVISIBLE);
			}
			
			if(child != null){
				TextView tvName = (TextView) child.findViewById(R.id.v4_tv_task_name);
				tvName.setText(String.valueOf(task.getItem_name()));
				
				child.findViewById(R.id.v4_btn_start).setOnClickListener(new OnStartClickListener(task));
				child.findViewById(R.id.v4_img_share).setOnClickListener(new OnShareClickListener(task));
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.width = mItemWidth;
						lp.height = layoutHeight;
				child.setLayoutParams(lp);
				
				// Only the card at the scroll view's current position keeps full height; the
				// others are shrunk to 85% vertically to show which one has focus.
				int position = mScrollView.getCurrPosition();
				if(count != position){
					child.setScaleY(0.85f);
				}
				mRecomLayout.addView(child);
				count +=1 ;
			}
			
		}
		View spaceRight = mInflater.inflate(R.layout.item_v4_recom_space, null);
		mRecomLayout.addView(spaceRight);
		// The scroll view must know the card count, excluding the two spacers, to work out its
		// positions.
		mScrollView.setItemCount(count);
		tvTotal.setText(String.valueOf(count));
		tvCountDone.setText(doneCount + "/");
		initViewPager(count,doneCount);
	}
	
	/**
	 * Flies the star at this index in from the right while fading it in, then shrinks it from 3.5x
	 * back to normal size. A new star starts every 100 ms until the list runs out. Earlier stars
	 * last longer: index 0 runs (12-0)*80 = 960 ms and index 5 runs 560 ms.
	 */
	protected void animationStar(final int position) {
		if(position < frontStars.size()){
			final ImageView star = frontStars.get(position).getStar();
			long delay = 100;
			int speed = 80;
			star.setScaleX(3.5f);
			star.setScaleY(3.5f);
			// The star starts one pager width plus its own scaled width to the right, so it begins
			// fully off screen.
			float fTrans = mViewPager.getWidth() + star.getWidth() * 3.5f;
			ObjectAnimator alpah = ObjectAnimator.ofFloat(star, "alpha", 0, 1);
			ObjectAnimator translationX = ObjectAnimator.ofFloat(star, "translationX", fTrans,0);
			AnimatorSet animSet = new AnimatorSet();
			animSet.play(alpah).with(translationX);
			animSet.setDuration((12 - position) * speed);
			animSet.start();
			animSet.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					ObjectAnimator scaleX = ObjectAnimator.ofFloat(star, "scaleX", 3.5f,1);
					ObjectAnimator scaleY = ObjectAnimator.ofFloat(star, "scaleY", 3.5f,1);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(scaleX).with(scaleY);
					animSet.setDuration(200);
					animSet.start();
				};
			});
			// The next star is queued whatever happens to this one; the size check above ends the
			// chain.
			Message msg = mHandler.obtainMessage();
			msg.what = WHAT_ANIMATION_STAR;
			msg.obj = position + 1;
			mHandler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * v4:设置答题任务信息
	 * @param child
	 * @param task
	 */
	private void setTestInfo(View child, V4TaskInfo task) {
		TextView tvScore = (TextView) child.findViewById(R.id.v4_tv_score);
		TextView tvStart = (TextView) child.findViewById(R.id.v4_tv_start);
		TextView tvName = (TextView) child.findViewById(R.id.v4_tv_name);
		TextView tvTimeCount = (TextView) child.findViewById(R.id.v4_tv_time_count);
		tvName.setText(String.valueOf(task.getItem_name()));
		tvTimeCount.setText("评测时间："+task.getExpect_time()+"min   共"+task.getQuiz_count() +"题");
		if(task.isItem_done()){
			tvScore.setVisibility(View.VISIBLE);
			tvStart.setText("查看答题");
			tvScore.setText(String.valueOf(task.getAccuracy_percent())+"%");
			if(task.getAccuracy_percent()<60){
				tvScore.setBackgroundResource(R.drawable.v4_task_failed);
				tvScore.setTextColor(getResources().getColor(R.color.v4_brown));
			}else{
				tvScore.setBackgroundResource(R.drawable.v4_task_passed);
				tvScore.setTextColor(getResources().getColor(R.color.v4_yellow));
			}
		}else{
			tvScore.setVisibility(View.GONE);
			tvStart.setText("开始答题");
		}
	}

	/**
	 * v4:设置实战项目信息
	 * @param child
	 * @param task
	 */
	private void setProjectInfo(View child, V4TaskInfo task) {
		TextView tvScore = (TextView) child.findViewById(R.id.v4_tv_score);
		tvScore.setVisibility(View.INVISIBLE);
		// Only the whole-task project shows a grade, and the grade comes from the current task,
		// not from the item. Plain project items keep the score hidden.
		if("TASK_PROJECT".equals(task.getItem_type())){//任务大项目
			String score = currTask.getTask_score();
			if(!TextUtils.isEmpty(score)){
				tvScore.setVisibility(View.VISIBLE);
				tvScore.setText(String.valueOf(score));
				// A grade of D, in either case, gets the failed style; any other grade that is not
				// empty gets the passed style.
				if("D".equalsIgnoreCase(score)){
					tvScore.setBackgroundResource(R.drawable.v4_task_failed);
					tvScore.setTextColor(getResources().getColor(R.color.v4_brown));
				}else{
					tvScore.setBackgroundResource(R.drawable.v4_task_passed);
					tvScore.setTextColor(getResources().getColor(R.color.v4_yellow));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.v4_tv_refresh:
				refreshData();
				break;
			case R.id.v4_img_meeting:
				// A class id of zero or less counts as missing class info, so the meeting screen
				// is not opened.
				if(currTask != null && currTask.getClass_id() > 0){
					Intent intent = new Intent(mContext,V4ClassMeetingActivity.class);
					intent.putExtra("CLASS_ID", currTask.getClass_id());
					mContext.startActivity(intent);
				}else{
					mListener.showToast("班级信息错误");
				}
				break;
			case R.id.tv_show_map:
				if(currTask != null){
					openTaskMap();
				}else{
					mListener.showToast("任务信息错误");
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Turns the task's career into a V4Career by writing it to JSON and reading it back with Gson,
	 * then passes it to the task map screen.
	 */
	private void openTaskMap() {
		Intent intent = new Intent(mContext, V4TaskMapActivity.class);
		V4Career career = new Gson().fromJson(new Gson().toJson(currTask.getCareer()), V4Career.class);
		intent.putExtra("CAREER_OBJ", career);
		
		mContext.startActivity(intent);
	}

	@Override
	protected void initComponent() {
		mScrollView = (RecoHorizontalScrollView) root.findViewById(R.id.v4_hsv_index);
		mRecomLayout = (LinearLayout) root.findViewById(R.id.v4_layout_recom_content);
		tvCountDone = (TextView) root.findViewById(R.id.v4_tv_count_done);
		tvTotal = (TextView) root.findViewById(R.id.v4_tv_total);
		tvTitle = (TextView) root.findViewById(R.id.v4_tv_title);
		
		root.findViewById(R.id.tv_show_map).setOnClickListener(this);
		root.findViewById(R.id.v4_img_meeting).setOnClickListener(this);
		root.findViewById(R.id.v4_tv_refresh).setOnClickListener(this);
		
		super.initRefresh(root);
	}

	@Override
	protected void initTitlebar() {
		
	}

	@Override
	protected void requestData(int type) {
		// Sends class_id for the task-info request only when it is above zero. The unlock request
		// below always sends it.
		if(type == REQUEST_TYPE_GET_TASK_INFO){
			RequestParams params = new RequestParams("https://www.learnhub.example/v4/getTaskInfo/");
			if(currTask.getClass_id() > 0)params.addBodyParameter("class_id", String.valueOf(currTask.getClass_id()));
			params.addBodyParameter("stagetask_id", String.valueOf(currTask.getStage_task_id()));
			params.addBodyParameter("ccourse_id", String.valueOf(currTask.getCareer().getCareer_id()));
			super.requestData(params,type);
		}else if(type == REQUEST_TYPE_ULOCK_TASK){
			RequestParams params = new RequestParams("https://www.learnhub.example/v4/unlockTask/");
			params.addBodyParameter("class_id", String.valueOf(currTask.getClass_id()));
			params.addBodyParameter("stagetask_id", String.valueOf(currTask.getStage_task_id()));
			super.requestData(params,type);
		}
	}

	/**
	 * Loads one item's details. The item id is stored in currTask first, so the screen opened from
	 * the reply gets a task object that carries it.
	 */
	private void requestData(int type,V4TaskInfo task){
		showLoadingDialog(mContext,"");
		currTask.setItem_id(task.getItem_id());
		//项目条目没有有效 id 时，按任务大项目请求
		if(type == REQUEST_TYPE_GET_PROJECT && task.getItem_id() <= 0){
			RequestParams params = new RequestParams("https://www.learnhub.example/v4/getTaskProject/");
			params.addBodyParameter("class_id", String.valueOf(currTask.getClass_id()));
			params.addBodyParameter("stagetask_id", String.valueOf(currTask.getStage_task_id()));
			super.requestData(params,type);
		}else{
			RequestParams params = new RequestParams("https://www.learnhub.example/v4/getItemDetail/");
			params.addBodyParameter("class_id", String.valueOf(currTask.getClass_id()));
			params.addBodyParameter("stagetask_id", String.valueOf(currTask.getStage_task_id()));
			params.addBodyParameter("item_id", String.valueOf(currTask.getItem_id()));
			super.requestData(params,type);
		}
	}
	
	@Override
	protected void onRefreshCalled() {
		startAnim();
		// Waits 300 ms after starting the refresh animation before reloading, using the base
		// class's refreshHandler.
		refreshHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshData();
			}
		}, 300);
	}
	
	/**
	 * Set by the start-button listener before a test request and copied into the test data when
	 * the reply comes back, because the reply's test does not carry the card's name.
	 */
	private String currTestTaskName = "";
	
	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("DevLog/Debug", "**************数据加载成功!!!");
		LogUtil.d("DevLog/Debug", "Result:" + result);
		if(type == REQUEST_TYPE_GET_TASK_INFO){
			V4ResTaskInfo reData = new Gson().fromJson(result, V4ResTaskInfo.class);
			if(reData.isSuccess()){
				// The server's class id replaces the local one, and the updated task is then saved
				// for this account.
				currTask.setClass_id(reData.getData().getClass_id());
				updateCurrTaskCache();
				mItems = reData.getData().getItem_list();
				initData(reData.getData().getDone_item());
				refreshSuccess();
				
				//弹出任务完成分享界面
				if(reData.getData().isTo_be_share()){
					// The reply can ask for the completion-share dialog. Sharing from that dialog
					// leads to onShareSuccess and the unlock request.
					showShareDialog();
				}
			}else{
				refreshFailed();
			}
		}else if(type == REQUEST_TYPE_GET_TEST){
			V4ResQuestion reData = new Gson().fromJson(result, V4ResQuestion.class);
			if(reData.isSuccess()){
				Intent intent = new Intent(mContext, V4TestActivity.class);
				V4Test temp = reData.getData();
				temp.setItem_name(currTestTaskName);
				String json = new Gson().toJson(temp);
				intent.putExtra("TEST_JSON", json);
				// The test screen gets both the test JSON and currTask, which now holds this
				// item's id.
				intent.putExtra("TASK_OBJECT",currTask);
				mContext.startActivity(intent);
			}else{
				mListener.showToast(reData.getMessage());
			}
		}else if(type == REQUEST_TYPE_GET_LESSON){
			V4ResVideoTask reData = new Gson().fromJson(result, V4ResVideoTask.class);
			if(reData.isSuccess()){
				Intent intent = new Intent(mContext, CoursePlayingActivityVtm.class);
				intent.putExtra("VIDEO_OBJECT", reData.getData());
				mContext.startActivity(intent);
			}else{
				mListener.showToast(reData.getMessage());
			}
		}else if(type == REQUEST_TYPE_GET_PROJECT){
			V4ResProject reData = new Gson().fromJson(result, V4ResProject.class);
			if(reData.isSuccess()){
				Intent intent = new Intent(mContext, V4ProjectDetailActivity.class);
				intent.putExtra("PROJECT_OBJECT", reData.getData());
				mContext.startActivity(intent);
			}else{
				mListener.showToast(reData.getMessage());
			}
		}else if(type == REQUEST_TYPE_ULOCK_TASK){
			V4ResBase reData = new Gson().fromJson(result, V4ResBase.class);
			// After a successful unlock the task map opens straight away.
			if(reData.isSuccess()){
				mListener.showToast("任务解锁成功");
				//进入地图
				openTaskMap();
			}else{
				mListener.showToast(reData.getMessage());
			}
		}
	}
	
	//更新当前任务缓存
	private void updateCurrTaskCache() {
		try{
			// Stored under a key made of the account id plus a fixed suffix, so each account keeps
			// its own current task. Failures are only logged.
			SharedPreferencesUtil.setParam(mContext, V4AccountUtil.getAccountId(mContext) + "_CURR_TASK", new Gson().toJson(currTask));
		}catch(Exception e){
			e.printStackTrace();
		}	
	}

	private void showShareDialog() {
		V4ShareEntity entity = new V4ShareEntity();
		entity.setTitle("学完打卡");
		entity.setSummary("我在知行课堂又完成了一个学习任务，离学霸不远啦 ");
		entity.setTargetUrl("http://www.learnhub.example");
		entity.setImgUrl("http://www.learnhub.example/uploads/ad/app_share.jpg");
		
		String[] heads = new String[]{"你完成了本任务，分享任务并返回知行课堂可以解锁下一任务~",
				"我在知行课堂又完成了一个学习任务，离学霸不远啦 "};
		// Passes this fragment as the callback, so a share from this dialog triggers the unlock.
		// The per-card share dialog passes no callback.
		V4ShareBuilder.getInstance().init(mContext, entity, this).showUnlockDialog(heads);
	}
	
	//分享回调
	public void mOnActivityResult(int requestCode, int resultCode, Intent data){
		// The host activity must forward its results here so the share builder can finish the
		// share and call back.
		V4ShareBuilder.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onShareSuccess() {
		//解锁任务
		requestData(REQUEST_TYPE_ULOCK_TASK);
	}

	@Override
	public void onReport() {
		startActivity(new Intent(getActivity(), V4PayActivity.class)
				.putExtra("COURSE_ID", "" + currTask.getCareer().getCareer_id()));
	}
	
	/**
	 * Builds pages of up to 8 stars, one star for each counted item, and opens the page that holds
	 * the last completed item. For example, count 17 gives 17/8 = 2 pages plus 1 for the
	 * remainder, so 3. doneCount 9 gives target page (9-1)/8 = 1. With doneCount 0, (0-1)/8
	 * truncates to 0 in Java, so the first page opens.
	 */
	private void initViewPager(int count, int doneCount) {
		frontStars = new ArrayList<V4StarItem>();
		int eachPageStarCount = 8;
		int targetIndex = (doneCount - 1) / eachPageStarCount;
		
		mViewPager = (ViewPager) root.findViewById(R.id.v4_vp_common);
		List<View> pageList = new ArrayList<View>(0);
		
		int other = count % eachPageStarCount;
		int pageCount = (count / eachPageStarCount);
		if(other > 0){
			pageCount++;
		}
		
		for (int i = 0; i < pageCount; i++) {
			boolean isFront = false;
			if(targetIndex == i){
				isFront = true;
			}
			View view = mInflater.inflate(R.layout.v4_page_star, null);
			LinearLayout starLayout = (LinearLayout) view.findViewById(R.id.v4_layout_stars);
			for (int j = 0; j < starLayout.getChildCount(); j++) {
				ImageView star = (ImageView) starLayout.getChildAt(j);
				// Star numbers start at 1 across all pages, so star j on page i is number i*8+j+1.
				int currIndex = (i * eachPageStarCount + (j+1));
				if(currIndex<=count){
					// The star for the last completed item is always added to the animation list.
					// The other stars are added only when they are on the opened page, whether
					// filled or empty.
					if(currIndex == doneCount){
						star.setImageResource(R.drawable.v4_task_star_solid);
						frontStars.add(new V4StarItem(true,star));
					}else if(currIndex <= doneCount){
						star.setImageResource(R.drawable.v4_task_star_solid);
						if(isFront) frontStars.add(new V4StarItem(true,star));
					}else{
						star.setImageResource(R.drawable.v4_task_star_empty);
						if(isFront) frontStars.add(new V4StarItem(false,star));
					}
					star.setVisibility(View.VISIBLE);
				}else{
					// Unused star slots are removed from the first page but kept as blank space on
					// later pages, so partly filled later pages stay aligned with full ones.
					if(i == 0){
						star.setVisibility(View.GONE);
					}else{
						star.setVisibility(View.INVISIBLE);
					}
				}
			}
			pageList.add(view);
		}

		IndexViewPagerAdapter pagerAdapter = new IndexViewPagerAdapter(pageList);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(targetIndex);
		// Starts the star animation at index 0 after 200 ms, giving the pager time to show its
		// page first.
		Message msg = mHandler.obtainMessage();
		msg.what = WHAT_ANIMATION_STAR;
		msg.obj = 0;
		mHandler.sendMessageDelayed(msg, 200);
	}

	/**
	 * Holds the card's item and, when tapped, asks for that item's details using its type; the
	 * reply then opens the project, test or video screen.
	 */
	private class OnStartClickListener implements View.OnClickListener{
		
		private V4TaskInfo task;
		
		public OnStartClickListener(V4TaskInfo task) {
			this.task = task;
		}

		@Override
		public void onClick(View v) {
			if("PROJECT".equals(task.getItem_type()) || "TASK_PROJECT".equals(task.getItem_type())){
				requestData(REQUEST_TYPE_GET_PROJECT, task);
			}else if("TEST".equals(task.getItem_type())){
				currTestTaskName = task.getItem_name();
				requestData(REQUEST_TYPE_GET_TEST, task);
			}else if("LESSON".equals(task.getItem_type())){
				requestData(REQUEST_TYPE_GET_LESSON, task);
			}
		}
	}
	
	/**
	 * Opens a plain share dialog for one item. It has no callback, so sharing here never unlocks
	 * anything.
	 */
	private class OnShareClickListener implements View.OnClickListener{
		
		private V4TaskInfo task;
		
		public OnShareClickListener(V4TaskInfo task) {
			this.task = task;
		}

		@Override
		public void onClick(View v) {
			V4ShareEntity entity = new V4ShareEntity();
			entity.setTitle(task.getItem_name());
			entity.setSummary("我在知行课堂学习" + currTask.getCareer().getCareer_name() + "，根本停不下来");
			entity.setTargetUrl("http://www.learnhub.example");
			entity.setImgUrl("http://www.learnhub.example/uploads/ad/app_share.jpg");
			V4ShareBuilder.getInstance().init(mContext, entity, null).showNormalDialog();
		}
		
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("DevLog/Debug", "**************数据加载失败!!!");
		if(ex != null){
			ex.printStackTrace();
		}
		// A failed task-info load ends the pull-to-refresh state; any other failed request only
		// shows a toast.
		if(type == REQUEST_TYPE_GET_TASK_INFO){
			refreshFailed();
		}else{
			mListener.showToast("数据加载失败!");
		}
	}
}
