/*
 * Shows a menu of feedback categories. Each button opens the detail screen with its category
 * number as the FB_TYPE extra. On creation it also requests the feedback category list, whose
 * reply is only logged. The back button in the title bar leaves the screen.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;

import org.xutils.http.RequestParams;

public class V4FeedbackActivity extends BaseActivityV4{
	
	private static final String CURR_TITLE = "意见反馈";
	
	/**
	 * These numbers are used by the detail screen as indexes into its label, hint and background
	 * arrays. For example, FB_BUG = 3 selects the fourth entry of each.
	 */
	public static final int FB_BUG = 3;
	public static final int FB_ZAN = 2;
	public static final int FB_BAD = 4;
	public static final int FB_LESSON = 1;
	public static final int FB_IDEA = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_feedback);
		super.init();
		// Loads the category list once on creation; the type argument is not used by requestData.
		requestData(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.v4_btn_fb_bug:	//bug
				jumpToFeedbackDetail(FB_BUG);
				break;
			case R.id.v4_btn_fb_bad:	//差评
				jumpToFeedbackDetail(FB_BAD);
				break;
			case R.id.v4_btn_fb_zan:	//赞
				jumpToFeedbackDetail(FB_ZAN);
				break;
			case R.id.v4_btn_fb_lesson:	//课程
				jumpToFeedbackDetail(FB_LESSON);
				break;
			case R.id.v4_btn_fb_idea:	//idea
				jumpToFeedbackDetail(FB_IDEA);
				break;
			case R.id.titlebtn_left_act:	//返回
				onBackPressed();
				break;
		}
	}
	
	/**
	 * The detail screen reads "FB_TYPE" with a default of 0, so this key must match that read.
	 */
	private void jumpToFeedbackDetail(int type){
		Intent intent = new Intent(V4FeedbackActivity.this, V4FeedbackDetailActivity.class);
		intent.putExtra("FB_TYPE", type);
		startActivity(intent);
	}

	@Override
	protected void requestData(int type) {
		
		// Every call posts to the same endpoint with no body parameters, whatever the type.
		RequestParams params = new RequestParams("http://www.study-site.example/v4/getFeedbackCategory/");
		super.requestData(params, type);
		
		
	}

	/**
	 * The category reply is logged but not shown or parsed.
	 */
	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:" + result);
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if(ex!=null){
			ex.printStackTrace();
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
		// Each button is routed to onClick, which maps its id to one FB_ constant.
		findViewById(R.id.v4_btn_fb_bug).setOnClickListener(this);
		findViewById(R.id.v4_btn_fb_bad).setOnClickListener(this);
		findViewById(R.id.v4_btn_fb_zan).setOnClickListener(this);
		findViewById(R.id.v4_btn_fb_lesson).setOnClickListener(this);
		findViewById(R.id.v4_btn_fb_idea).setOnClickListener(this);
	}

}
