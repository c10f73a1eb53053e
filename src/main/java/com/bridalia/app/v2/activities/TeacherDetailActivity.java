/*
 * Shows one teacher's profile, passed in as JSON on the launching Intent, above a pull-to-refresh
 * list of that teacher's courses fetched with Volley. onCreate parses the teacher and lets the
 * base class set up the views, then fills the header and calls initData, which either binds
 * existing items or starts a pull-down refresh. The network callback stores the parsed course list
 * in mItems and posts a message to mHandler. The handler creates or updates the adapter and ends
 * the refresh animation. The last-refresh label is saved in SharedPreferences so it carries over
 * to later launches.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.TeacherCourseListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.TeacherItem;
import com.bridalia.app.v2.entity.response.ResponseTeacherDetailEntity;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class TeacherDetailActivity extends BaseSwipeActivity implements OnItemClickListener, OnRefreshListener<ListView> {
	
	private static final String CURR_TITLE = "名师详情";
	/**
	 * WHAT_NOTIFY only rebinds the list, while WHAT_REFRESH also ends the refresh animation and
	 * stamps the update time; the literal 6 sent from getDataFromNet marks a failed load.
	 */
	private static final int WHAT_NOTIFY = 0x01;
    private static final int WHAT_REFRESH = 0x02;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private TeacherCourseListAdapter mAdapter;
	private List<ExcellentCourseItem> mItems;
	private Dialog descDialog;
	private TeacherItem teacher;
	private ImageView detailAvatar;
	private TextView detailName, detailJob, detailDesc;
	
	/**
	 * Bound to the thread that created the activity, so every adapter and view change caused by a
	 * network reply happens here rather than inside the callback.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_NOTIFY:
				// The adapter is built lazily when data first arrives; later replies replace
				// mItems with a new list, which is handed over through
				// notifyDataSetChanged(mItems).
				if (mAdapter == null) {
					mAdapter = new TeacherCourseListAdapter(TeacherDetailActivity.this, mQueue, mItems);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged(mItems);
				}
				break;
			case WHAT_REFRESH:
				// setLastUpdateTime is reached only on this success path, so a failed refresh
				// keeps the previous label.
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				setLastUpdateTime();
				if (mAdapter == null) {
					mAdapter = new TeacherCourseListAdapter(TeacherDetailActivity.this, mQueue, mItems);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged(mItems);
				}
				break;
			case 6:
				showTopTip(true, "数据加载失败", true);
				// The full error layout appears only when there is nothing to show; if an earlier
				// load filled the list, the old items stay visible and only the top tip appears.
				if (mItems == null || mItems.size() == 0) {
					displayNetErrorLayout(true);
				}
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				break;
			}
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail);
		// A missing or empty TEACHER_JSON extra closes the activity at once, so init and the data
		// load are skipped.
		String teacherJson = getIntent().getStringExtra("TEACHER_JSON");
		if (teacherJson == null || "".equals(teacherJson)) {
			showToast("名师风采信息加载失败");
			finish();
		} else {
			teacher = gson.fromJson(teacherJson, TeacherItem.class);
			// setDetailInfo and setLastUpdateTimeFromCache read views assigned in initTitlebar and
			// initComponent, so they follow super.init() here.
			super.init();
			setDetailInfo();
			setLastUpdateTimeFromCache();
			initData();
		}
	};
	
	private void setDetailInfo() {
		// Replaces the fixed CURR_TITLE that initTitlebar put in the title bar with the teacher's
		// name.
		titleTxtCenter.setText(teacher.getName());
		detailName.setText(teacher.getName());
		// An empty job or description leaves whatever text the layout already holds.
		if (!TextUtils.isEmpty(teacher.getJob())) {
			detailJob.setText(teacher.getJob());
		}
		if (!TextUtils.isEmpty(teacher.getDesc())) {
			detailDesc.setText(teacher.getDesc());
		}
		// The placeholder drawable serves as both the default and the error image; if building the
		// URL or queuing the request throws, the same drawable is set directly.
		try {
			ImageListener listener = ImageLoader.getImageListener(detailAvatar, R.drawable.dft_avatar_teacher,
					R.drawable.dft_avatar_teacher);
			RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(teacher.getAvatar()), listener);
		} catch (Exception e) {
			LogUtil.e("Volley", "Volley加载图片失败");
			detailAvatar.setImageResource(R.drawable.dft_avatar_teacher);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping either the description title or the text opens the same bottom dialog, built
		// from the description text on the first tap and reused afterwards.
		case R.id.teacher_detail_desc_title:
		case R.id.teacher_detail_desc:
			if (descDialog == null) {
				initDescDialog(detailDesc.getText());
			}
			descDialog.show();
			break;
		// Hides the error layout and reruns initData, which again either binds data or starts a
		// refresh.
		case R.id.net_error_layout_teacher_detail:
			displayNetErrorLayout(false);
			initData();
			break;
		// These two ids are buttons inside the description dialog, which registers this activity
		// as their click listener.
		case R.id.bd_close:
			descDialog.dismiss();
			break;
		case R.id.tv_teacher_desc_copy:
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the header's description text as plain text with no label.
			clipboardManager.setPrimaryClip(ClipData.newPlainText(null, detailDesc.getText()));
			showToast("复制成功");
			break;
		case R.id.titlebtn_left_act:
			finish();
			break;
		}
	}
	
	@SuppressLint("InflateParams")
    private void initDescDialog(CharSequence desc) {
        View dialog_view = this.getLayoutInflater().inflate(R.layout.bottom_dialog_teacher_desc, null);
        dialog_view.findViewById(R.id.bd_close).setOnClickListener(this);
        dialog_view.findViewById(R.id.tv_teacher_desc_copy).setOnClickListener(this);
        TextView tv = (TextView) dialog_view.findViewById(R.id.tv_teacher_desc_dialog);
        tv.setText(desc);
        descDialog = DialogUtil.createBottomDialog(dialog_view, this);
    }

	/**
	 * Resets mItems to an empty list and then branches on its size: empty and online starts a
	 * pull-down refresh, empty and offline shows the tip and error layout, and non-empty simply
	 * binds.
	 */
	private void initData() {
		LogUtil.d("BaseActivity", "初始化数据");
		mItems = new ArrayList<ExcellentCourseItem>(0);
		LogUtil.d("BaseActivity", "1从数据库中加载数据");
		getDataFromDB();
		if (mItems.size() == 0) {
			if (NetworkUtil.isConnected(this)) {
				// Starts the refresh through the widget, whose listener is this activity's
				// onPullDownToRefresh.
				mPullListView.doPullRefreshing(true, 50);
			} else {
				showTopTip(true, getString(R.string.txt_network_error), true, 150);
				displayNetErrorLayout(true);
			}
		} else {
			mHandler.sendEmptyMessage(WHAT_NOTIFY);
		}
	}

	private void getDataFromDB() {
	}
	
	/**
	 * The what argument is passed back to mHandler on success, so the caller chooses how the
	 * result is shown; a non-success reply, a parse error or a network error sends 6 instead.
	 */
	private void getDataFromNet(int what) {
		
		// VolleyUtil.getAbsolutUrl adds these as query parameters to the base URL, for example
		// client=android together with the teacher's id.
		Map<String, Object> qparams = new HashMap<String, Object>();
		qparams.put("client", "android");
		qparams.put("teacherId", teacher.getTeacher_id());
		
		String url = VolleyUtil.getAbsolutUrl("http://api.course-platform.example/v2/getTeacherDetail", qparams);
		
		StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					ResponseTeacherDetailEntity re = gson.fromJson(response, ResponseTeacherDetailEntity.class);
					if (re.isSuccess()) {
						// mItems is replaced by the server's list rather than merged, so each
						// refresh shows exactly the returned courses.
						mItems = re.getData().getCourse_list();
						mHandler.sendEmptyMessage(what);
					} else {
						mHandler.sendEmptyMessage(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
					mHandler.sendEmptyMessage(6);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("BaseActivity", error.getMessage(), error);
				mHandler.sendEmptyMessage(6);
			}
		});
		// The request runs on the shared queue; the listeners above are called later, and mHandler
		// then updates the views.
		mQueue.add(stringRequest);
	}

	@Override
	protected void initTitlebar() {
		titlebarView = this.findViewById(R.id.titlebar_teacher_detail);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		// The error layout and the pull list are set up here, before initData runs, because
		// initData may show the layout or start a refresh.
		netErrorLayout = findViewById(R.id.net_error_layout_teacher_detail);
		netErrorLayout.setOnClickListener(this); // 点击刷新数据
		// 初始化下拉刷新List，设置监听器
		initPullList();
		
		detailName = (TextView) findViewById(R.id.teacher_detail_name);
		detailJob = (TextView) findViewById(R.id.teacher_detail_job);
		detailDesc = (TextView) findViewById(R.id.teacher_detail_desc);
		detailAvatar = (ImageView) findViewById(R.id.teacher_detail_avatar);
		findViewById(R.id.teacher_detail_desc_title).setOnClickListener(this);
		detailDesc.setOnClickListener(this);
	}

	private void initPullList() {
		mPullListView = (PullToRefreshListView) this.findViewById(R.id.lv_teacher_detail_course);
		// Pull-up and scroll loading are turned off, so onPullUpToRefresh stays empty and only
		// pull-down reloads data.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setOnRefreshListener(this);
		
		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		// A null divider with zero height removes the separators between list rows.
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this); // item点击监听
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataFromNet(WHAT_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position goes straight to the adapter; when getItem returns null, the tap does
		// nothing.
		Object obj = mAdapter.getItem(position);
		if(obj != null){
			ExcellentCourseItem item = (ExcellentCourseItem) obj;
			// A course whose updating flag is 1 only shows a tip, and a course_id of -1 is
			// ignored; any other item is turned back into JSON and passed to the player activity
			// under COURSE_JSON.
			if (item.getUpdating() == 1) {
				showTopTip(true, "该课程还在更新中哦，请耐心等待吧", true);
			} else if(item.getCourse_id() != -1){
				String courseJson = new Gson().toJson(item);
				Intent intent = new Intent(this, CoursePlayingActivityVtm.class);
				intent.putExtra("COURSE_JSON", courseJson);
				startActivity(intent);
			}
		}
	}

	/**
	 * 从缓存中设置下拉刷新控件更新时间显示
	 */
	private void setLastUpdateTimeFromCache() {
		// The default "" means no time has been saved; the label is then set to the current time
		// and stored, so the first launch never shows an empty label.
		String temp = (String) SharedPreferencesUtil.getParam(this, "lastUpdateTime_TeacherDetail", "");
		LogUtil.d("BaseActivity", "cache time:" + temp);
		if (temp.isEmpty()) {
			setLastUpdateTime();
		} else {
			mPullListView.setLastUpdatedLabel(temp);
		}
	}

	/**
	 * 设置下拉刷新控件更新时间显示
	 */
	private void setLastUpdateTime() {
		LogUtil.d("BaseActivity", "setLastUpdateTime called");
		// Formats the current time, shows it, and saves it under the same key that
		// setLastUpdateTimeFromCache reads on the next launch.
		String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
		SharedPreferencesUtil.setParam(this, "lastUpdateTime_TeacherDetail", text);
	}

}
