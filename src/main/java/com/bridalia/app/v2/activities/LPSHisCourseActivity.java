/*
 * Shows one student's course plan, split into stage tabs, and lets the user pause or resume that
 * student's study. onCreate reads the student from the intent and posts message 4 to mHandler,
 * which runs initData; getDataFromNet then fetches the student detail and posts the parsed result
 * back as message 2, or message 6 on any failure. Handling message 2 sets the state label and
 * pause button, then initStageDetail builds one tab per stage, and setCurrStage fills the course
 * list for the chosen tab. The pause button opens either a reason input (pause) or a confirm
 * dialog (resume); both end in setPause, which updates the same state label and button when the
 * server reports success.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.LPSStageCourseListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.LPSResponseMyCourseEntity;
import com.bridalia.app.v2.entity.LPSStageCourseItem;
import com.bridalia.app.v2.entity.StudentItem;
import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学员课程：按阶段展示课程列表，并可暂停/恢复其学习状态
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public class LPSHisCourseActivity extends BaseSwipeActivity {
	
	// Compared against the result code in onActivityResult; a returning screen that reports code 0
	// with IS_PAY_SUCCESS true triggers a reload.
	public static final int SIGN_UP_RESULT_CODE = 0;

	private static final String CURR_TITLE = "我的课程";
	
	private AccountInfo account;
	private Resources res;
	
	private StudentItem student;
	
	private View commentInputLayout;

	private EditText commentInput;
	
	private TextView commentCancel;
	private TextView commentSend;
	
	// Reason text shown in the resume dialog; set from each detail load and replaced locally after
	// a successful pause.
	private String currPauseCause;
	
	private ViewGroup stagesTabGroup;
	
	private ListView mCourseListView;
	private LPSStageCourseListAdapter mCourseAdapter;
	
	// Kept as a field so the dialog's own button listeners can dismiss it.
	private Dialog confirmDialog;
	// Stage list from the last load, held so each tab listener can look up its stage by position.
	private List<LPSStageCourseItem> mStageItems;
	private TextView mStageName;
	private TextView mStageDesc;
	private TextView mStudyState;
	private Button btnPause;
	
	private List<LPSStageCourseItem.LPSCourseItem> mCourseItems;

	// Message codes: 2 carries a parsed detail response, 4 starts a load, 6 reports a load or
	// parse failure. The Handler is built when the activity is, so these cases run on the UI
	// thread and may touch views directly.
	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	private Handler mHandler = new Handler() {

		@SuppressLint({ "DefaultLocale" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// 刷新数据
				LPSResponseMyCourseEntity re = (LPSResponseMyCourseEntity) msg.obj;
				if(re.isSuccess()) {
					// Passing true fades the loading overlay out rather than showing it.
					displayLoadingLayout(true);
					mStudyState.setText(re.getData().getState());
					currPauseCause = re.getData().getPause_cause();
					// The state text from the server picks the label colour and the button:
					// running shows a red "pause" button, paused shows a blue "resume" button, and
					// any other state hides the button so neither action is offered.
					if("正在进行".equals(re.getData().getState())) {
						mStudyState.setTextColor(res.getColor(R.color.v2_maizi_blue));
						btnPause.setVisibility(View.VISIBLE);
						btnPause.setBackgroundResource(R.drawable.bg_red_selector);
						btnPause.setText("暂停");
					}else if("暂停中".equals(re.getData().getState())) {
						mStudyState.setTextColor(res.getColor(R.color.v2_maizi_red));
						btnPause.setVisibility(View.VISIBLE);
						btnPause.setBackgroundResource(R.drawable.bg_blue_selector);
						btnPause.setText("恢复");
					}else {
						btnPause.setVisibility(View.GONE);
					}
					// Stage tabs are built only after a successful response; on failure the
					// previous tabs, if any, stay as they were.
					initStageDetail(re.getData().getStage());
				}else{
					showTopTip(true, re.getMessage(), true);
					displayNetErrorLayout(true);
					loadingLayout.setVisibility(View.GONE);
				}
				break;
			case 4:
				initData();
				break;
			case 6:
				showTopTip(true, "数据加载失败", true);
				displayNetErrorLayout(true);
				loadingLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lps_his_course);
		// The student arrives as JSON; a missing or empty extra ends the screen before any view or
		// request is set up.
		String studentJson = getIntent().getStringExtra("STUDENT_JSON");
		if (studentJson == null || "".equals(studentJson)) {
			//参数错误
			showTopTip(true, "学员信息加载失败", true);
			finish();
			return;
		}
		student = gson.fromJson(studentJson, StudentItem.class);
		// The queue must exist before the first load, which is posted below; mQueue is also handed
		// to the course adapter.
		mQueue = Volley.newRequestQueue(this);
		res = getResources();
		super.init();
		setDetailInfo();
		account = AccountUtil.getLoginedAccount(this);
		// The load is posted with a 50 ms delay instead of run inline, so it starts from the
		// message loop after onCreate has returned. Without a logged-in account the UUID and
		// userId parameters cannot be built, so the screen closes instead.
		if(account != null)
			mHandler.sendEmptyMessageDelayed(4, 50);
		else {
			showToast("登录信息异常");
			finish();
		}
	}
	
	// True starts a fade-out and sets the overlay to GONE only when the animation ends; false
	// shows it at once.
	protected void displayLoadingLayout(boolean isHide) {
		if(isHide) {
			final Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			loadingLayout.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					loadingLayout.setVisibility(View.GONE);
				}
			});
		}else
			loadingLayout.setVisibility(View.VISIBLE);
	}

	// Builds one tab per stage, naming tab i from entry i of the lps_stage_title array, so that
	// array needs at least as many entries as the list. The list must also be non-empty, since the
	// first stage is shown at the end. Each tab's icon area is a fifth of the screen wide and that
	// width minus two gaps high: on a 1080 px screen with a 15 px gap this gives 216 by 186 px.
	protected void initStageDetail(List<LPSStageCourseItem> stage) {
		mStageItems = stage;
		LayoutInflater inflater = getLayoutInflater();
		String[] tabNams = res.getStringArray(R.array.lps_stage_title);
		for(int i=0;i<stage.size();i++) {
			View child = inflater.inflate(R.layout.item_lps_stage_tab, null);
			
			ViewGroup iconLayout = (ViewGroup) child.findViewById(R.id.stage_state_icon_layout);
			ViewGroup.LayoutParams lp = iconLayout.getLayoutParams();
			int screenWidth = getScreenWidth();
			float gap = res.getDimension(R.dimen.gap_size_5dp);
			int realWidth = screenWidth / 5;
			lp.width = realWidth;
			int realHeight = (int)(realWidth - gap * 2);
			lp.height = realHeight;
			
			TextView stageName = (TextView) child.findViewById(R.id.stage_tab_name);
			ImageView stateImg = (ImageView) child.findViewById(R.id.stage_tab_state_img);
			ImageView stateDot = (ImageView) child.findViewById(R.id.stage_tab_dot);
			stageName.setText(tabNams[i]);
			if(i==0){
				child.findViewById(R.id.stage_tab_line_l).setVisibility(View.INVISIBLE);
				// Clearing the group while handling the first stage drops tabs from an earlier
				// load, so a reload after a payment does not add a second row.
				stagesTabGroup.removeAllViews();
				
				// The first tab starts highlighted to match the stage shown by setCurrStage below.
				stateImg.setImageResource(R.drawable.ic_lps_unlock_on);
				stateDot.setVisibility(View.VISIBLE);
			}
			// The outer connector lines are hidden on the first and last tabs; with a single stage
			// both are hidden on the same tab.
			if(i == stage.size() - 1)
				child.findViewById(R.id.stage_tab_line_r).setVisibility(View.INVISIBLE);
			child.setOnClickListener(new MyStageTabOnClickListener(i));
			stagesTabGroup.addView(child);
		}
		setCurrStage(stage.get(0));
	}
	
	// Highlights the tapped tab, resets every other tab, and shows the tapped stage's courses. The
	// current tab is made unclickable so tapping it again does nothing; the others are made
	// clickable again.
	public class MyStageTabOnClickListener implements View.OnClickListener {
		private int position;
		public MyStageTabOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			for(int i=0;i<stagesTabGroup.getChildCount();i++){
				View child = stagesTabGroup.getChildAt(i);
				ImageView stateImg = (ImageView) child.findViewById(R.id.stage_tab_state_img);
				ImageView stateDot = (ImageView) child.findViewById(R.id.stage_tab_dot);
				if(i==position){
					stateImg.setImageResource(R.drawable.ic_lps_unlock_on);
					stateDot.setVisibility(View.VISIBLE);
					child.setClickable(false);
				}else {
					stateImg.setImageResource(R.drawable.ic_lps_unlock);
					stateDot.setVisibility(View.INVISIBLE);
					child.setClickable(true);
				}
			}
			setCurrStage(mStageItems.get(position));
		}
	}

	// Also resets the description to two lines and scrolls the list to the top, so every switch
	// starts from the same view.
	private void setCurrStage(LPSStageCourseItem currStage) {
		mStageName.setText(currStage.getStage_name());
		mStageDesc.setText(currStage.getStage_desc());
		mStageDesc.setMaxLines(2);
		mCourseItems = currStage.getList();
		// The adapter is created once; later stage switches hand it the new list through its
		// notifyDataSetChanged(List) overload rather than replacing it.
		if(mCourseAdapter == null) {
			mCourseAdapter = new LPSStageCourseListAdapter(this, mQueue, mCourseItems);
			mCourseListView.setAdapter(mCourseAdapter);
		}else {
			mCourseAdapter.notifyDataSetChanged(mCourseItems);
		}
		mCourseListView.setSelection(0);
		// The listener is set again on every stage switch, but it reads the item from the adapter,
		// so it always matches the list on screen.
		mCourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LPSStageCourseItem.LPSCourseItem item = (LPSStageCourseItem.LPSCourseItem) mCourseAdapter.getItem(position);
				// Only a course with at least one lesson opens the detail screen; a count of zero
				// shows a "still being updated" tip instead.
				if(item.getCourse_count() > 0) {
					// The student id is stamped onto the item before it is serialised, so the
					// detail screen receives it inside COURSE_JSON.
					item.setStudentId(student.getStudent_id());
					Intent intent = new Intent(LPSHisCourseActivity.this, LPSHisCourseDetailActivity.class);
					intent.putExtra("COURSE_JSON", gson.toJson(item));
					startActivity(intent);
				}else {
					showTopTip(true, "该课程还在更新中哦，请耐心等待吧", true);
				}
			}
		});
	}

	private void initData() {
		if(NetworkUtil.isConnected(this)) {
			// The what value passed here comes back as the Handler message code, so the result is
			// handled by case 2.
			getDataFromNet(2);
		}else {
			showToast(getString(R.string.txt_network_error));
			displayNetErrorLayout(true);
			loadingLayout.setVisibility(View.GONE);
		}
	}
	
	private void getDataFromNet(final int what) {
		Map<String, Object> qparams = new HashMap<String, Object>();
		qparams.put("UUID", account.getUUID());
		qparams.put("userId", account.getUser_id());
		qparams.put("classId", student.getClassId());
		qparams.put("studentId", student.getStudent_id());
		
		// Request parameters are built into the URL by VolleyUtil.getAbsolutUrl, and the request
		// is sent as a plain GET StringRequest.
		String url = VolleyUtil.getAbsolutUrl("https://api.course-app.example/v2/getStudentDetail/", qparams);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LPSResponseMyCourseEntity entity = gson.fromJson(response, LPSResponseMyCourseEntity.class);
							// Gson returns null for an empty body, which is treated like a parse
							// failure.
							if (entity == null) {
								mHandler.sendEmptyMessage(6);
								return;
							}
							Message msg = mHandler.obtainMessage();
							msg.what = what;
							msg.obj = entity;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("BaseActivity",
									"Json 解析失败,response:" + response);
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
	
	private void setDetailInfo() {
		String city = student.getStudent_city();
		// The city is added only when it is non-empty and not the word "none" in any case: city X
		// and name Y give the title "X-Y", otherwise the title is just the name.
		if(!TextUtils.isEmpty(city) && !city.equalsIgnoreCase("none")) {
			titleTxtCenter.setText(student.getStudent_city() + "-" + student.getStudent_name());
		}else {
			titleTxtCenter.setText(student.getStudent_name());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tv_comment_cancel:
				displayCommentInput(-2, null);
				break;
			case R.id.btn_pause_study:
				// The button's label tells which action it offers: the pause label opens the
				// reason input, and any other label, the resume one, asks for confirmation first.
				if("暂停".equals(btnPause.getText())) {
					displayCommentInput(-1, null);
				}else {
					showConfirmDialog();
				}
				break;
			case R.id.tv_lps_stage_desc:
				try{
					// Tapping the description switches it between two lines and up to 100 lines.
					if(mStageDesc.getMaxLines() == 2) {
						mStageDesc.setMaxLines(100);
					}else {
						mStageDesc.setMaxLines(2);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.net_error_layout_lps_my_course:
				// The retry area hides itself, shows the loading overlay, and runs the same load
				// path as onCreate.
				displayNetErrorLayout(false);
				loadingLayout.setVisibility(View.VISIBLE);
				initData();
				break;
			case R.id.tv_comment_send_pause:
				String replayDesc = String.valueOf(commentInput.getText()).trim();
				// A reason is required for pausing; the send button is disabled until the input is
				// opened again, which blocks double sends while the request is pending.
				if (!TextUtils.isEmpty(replayDesc)) {
					commentSend.setEnabled(false);
					setPause(0, replayDesc);
				} else {
					showToast(getString(R.string.txt_pause_hint));
				    commentInput.setText("");
				}
				break;
				
			case R.id.titlebtn_left_act:
				finish();
				break;
		}
	}
	
	// Only id is checked: -2 hides the keyboard and input panel and clears the text, and any other
	// value shows the panel with a slide-in, re-enables send and focuses the field.
	private void displayCommentInput(long id, String userName) {
		if(id == -2) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(),0);
            commentInputLayout.setVisibility(View.GONE);
            commentInput.setText("");
		}else{
			commentSend.setText(getString(R.string.txt_ok));
			commentSend.setEnabled(true);
			commentInputLayout.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
	        commentInputLayout.startAnimation(anim);
	        commentInput.requestFocus();
	    	this.showSoftInputFromWindow(commentInput);
		}
	}
	
	// type 0 pauses with the given reason, type 1 resumes. The pause button stays disabled while
	// the request is pending and is enabled again in both callbacks.
	private void setPause(final int type, final String pauseCause) {
		btnPause.setEnabled(false);
		Map<String, Object> qparams = new HashMap<String, Object>();
		qparams.put("UUID", account.getUUID());
		qparams.put("userId", account.getUser_id());
		qparams.put("classId", student.getClassId());
		qparams.put("studentId", student.getStudent_id());
		qparams.put("type", type); //0 暂停；1 恢复
		qparams.put("pauseCause", pauseCause);
		String url = VolleyUtil.getAbsolutUrl("https://api.course-app.example/v2/setPause/", qparams);
		LogUtil.d("Debug/JSON", "setPause, type:" + type);
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtil.d("Debug/JSON", "response:" + response);
				btnPause.setEnabled(true);
				try {
					ResponseBaseEntity re = gson.fromJson(response, ResponseBaseEntity.class);
					// On success the label and button are changed here, without reloading the
					// detail, to mirror what message 2 would show for the new state.
					if(re.isSuccess()) {
						if(type == 0){
							// Stored so a later resume dialog shows the reason just sent.
							currPauseCause = pauseCause;
							btnPause.setBackgroundResource(R.drawable.bg_blue_selector);
							mStudyState.setTextColor(res.getColor(R.color.v2_maizi_red));
							btnPause.setText("恢复");
							mStudyState.setText("暂停中");
							displayCommentInput(-2, null);
							showTopTip(false, "已暂停", true);
						}else {
							btnPause.setBackgroundResource(R.drawable.bg_red_selector);
							mStudyState.setTextColor(res.getColor(R.color.v2_maizi_blue));
							btnPause.setText("暂停");
							mStudyState.setText("正在进行");
							showTopTip(false, "已恢复", true);
						}
					}else {
						showTopTip(true, re.getMessage(), true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
					// A parse failure or network error reuses message 6, which shows the full load
					// error layout even though only the pause request failed.
					mHandler.sendEmptyMessage(6);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("BaseActivity", error.getMessage(), error);
				mHandler.sendEmptyMessage(6);
				btnPause.setEnabled(true);
			}
		});
		mQueue.add(stringRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A true IS_PAY_SUCCESS extra reloads the whole detail, which rebuilds the tabs through
		// initStageDetail.
		if(resultCode == SIGN_UP_RESULT_CODE) {
			boolean isPaySuccess = data.getBooleanExtra("IS_PAY_SUCCESS", false);
			LogUtil.d("BaseActivity", "支付回来了,isPaySuccess:" + isPaySuccess);
			if(isPaySuccess) {
				LogUtil.d("BaseActivity", "支付成功，刷新界面！");
				initData();
			}
		}
	}

	@Override
	protected void initTitlebar() {
		// Binds the title bar views; setDetailInfo later replaces the fixed title set here with
		// the student's name.
		titlebarView = findViewById(R.id.titlebar_lps_my_course);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		
		titleBtnLeft.setOnClickListener(this);
		
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}
	
	@Override
	protected void initComponent() {
		// Looks up every view the handlers use and routes their clicks to this activity's onClick.
		loadingLayout = findViewById(R.id.loading_layout_common);
		netErrorLayout = findViewById(R.id.net_error_layout_lps_my_course);
		netErrorLayout.setOnClickListener(this);
		
		stagesTabGroup = (ViewGroup) findViewById(R.id.lps_my_course_stage_tabs);
		mCourseListView = (ListView) findViewById(R.id.lv_lps_my_course_stage);
		
		mStageName = (TextView) findViewById(R.id.tv_lps_stage_name);
		mStageDesc = (TextView) findViewById(R.id.tv_lps_stage_desc);
		
		mStudyState = (TextView) findViewById(R.id.tv_study_state);
		
		mStageDesc.setOnClickListener(this);
		
		btnPause = (Button) findViewById(R.id.btn_pause_study);
		btnPause.setOnClickListener(this);
		
		commentInputLayout = findViewById(R.id.layout_comment_input);
		commentInput = (EditText) findViewById(R.id.edit_comment_content);
		commentCancel = (TextView) findViewById(R.id.tv_comment_cancel);
		commentSend = (TextView) findViewById(R.id.tv_comment_send_pause);
		
		commentCancel.setOnClickListener(this);
		commentSend.setOnClickListener(this);
	}
	
	// The message includes the stored pause reason; only the OK button calls setPause(1, ""), and
	// both buttons dismiss the dialog first.
	private void showConfirmDialog() {
		DialogParam param = new DialogParam(this, "暂停原因："+currPauseCause+"\n\n确定要恢复其学习状态吗？", false);
		param.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				setPause(1, "");
			}
		});
		param.setCancelBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog = DialogUtil.createConfirmDialog(param);
		confirmDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
