/*
 * Shows a screen with only a title bar, whose back button leaves the screen. requestData sends
 * nothing, so the success and failure callbacks here would only log.
 */
package com.bridalia.app.v4.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;

public class V4EmptyActivity extends BaseActivityV4{
	private static final String CURR_TITLE = "EmptyAct";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_empty);
		super.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebtn_left_act:	//返回
				onBackPressed();
				break;
		}
	}

	/**
	 * The body is empty, so this screen makes no network call.
	 */
	@Override
	protected void requestData(int type) {

		
	}

	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:" + result);
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		// Failures are only logged, with the stack trace printed when an exception is present.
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
		// The title is the fixed CURR_TITLE text.
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d(TAG, "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		
	}
	

}
