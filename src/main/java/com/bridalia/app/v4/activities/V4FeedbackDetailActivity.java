/*
 * Shows one feedback category with its label, background and hint, and posts the user's text with
 * that category number. The category comes from the FB_TYPE extra and indexes three parallel
 * arrays. Submitting trims the text, refuses empty input, and closes the screen once the request
 * succeeds.
 */
package com.bridalia.app.v4.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;

import org.xutils.http.RequestParams;

public class V4FeedbackDetailActivity extends BaseActivityV4{
	
	private static final String CURR_TITLE = "意见反馈";
	
	/**
	 * TYPE_STRING, HINTS and BG_IDS are parallel arrays, and currType indexes all three. Index 0
	 * is the general entry used when no type is passed.
	 */
	private static final String[] TYPE_STRING = {"意见反馈", "课程\n是硬伤", "32个赞", "天呐\n有bug", "差评", "我有\nidea"};
	private static final String[] HINTS = { "你有什么意见就说吧", "课程是硬伤", "爱，就要大声说出来！程序猿设计狮产品狗都可以加鸡腿哦~", "有什么bug您就说吧，我们已经准备改了，改不好扣鸡腿", "你不喜欢我什么，我改还不行吗", "哪怕只是一点小小的意见，也可能成为改变世界的引线" };
	private static final int[] BG_IDS = {R.drawable.v4_fb_bug, R.drawable.v4_fb_lesson, R.drawable.v4_fb_zan, R.drawable.v4_fb_bug, R.drawable.v4_fb_chaping, R.drawable.v4_fb_idear};
	
	private TextView tvType;
	private EditText etContent;
	private Button btnSubmit;
	
	/**
	 * Must stay within 0 to 5, the length of the arrays above. It is also posted as feedback_type.
	 */
	private int currType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_feedback_detail);
		// Read before init so that setFeedbackHint, which runs after init creates the views, sees
		// the right category.
		currType = getIntent().getIntExtra("FB_TYPE", 0);
		super.init();
		setFeedbackHint();
	}
	
	/**
	 * Example: type 3 shows the label "天呐\n有bug", the v4_fb_bug background and the matching bug
	 * hint.
	 */
	private void setFeedbackHint(){
		tvType.setText(TYPE_STRING[currType]);
		tvType.setBackgroundResource(BG_IDS[currType]);
		etContent.setHint(HINTS[currType]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.v4_btn_submit:	//发送
				requestData(0);
				break;
			case R.id.titlebtn_left_act:	//返回
				onBackPressed();
				break;
		}
	}

	@Override
	protected void requestData(int type) {
		// Trimming means input of only spaces counts as empty and sends nothing.
		String content = etContent.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			showToast("请输入反馈内容");
		} else{
			RequestParams params = new RequestParams("http://www.study-site.example/v4/submitFeedback/");
			// The category is sent as its number in decimal, for example "3" for a bug report.
			params.addBodyParameter("feedback_type", String.valueOf(currType));
			params.addBodyParameter("content", content);
			showLoadingDialog(this, "正在反馈...");
			super.requestData(params, type);
		}
		
	}

	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:" + result);
		// Any success reply closes the screen; its body is only logged.
		showToast("感谢您的反馈");
		finish();
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if(ex!=null){
			ex.printStackTrace();
		}
		// On failure the screen stays open with the text intact, so the user can submit again.
		showToast("反馈失败");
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
		tvType = (TextView) findViewById(R.id.v4_tv_type);
		etContent = (EditText) findViewById(R.id.v4_et_feedback);
		btnSubmit = (Button) findViewById(R.id.v4_btn_submit);
		btnSubmit.setOnClickListener(this);
	}

}
