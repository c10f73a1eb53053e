/*
 * Shows a profile screen whose titlebar carries a fixed title and a back button. The back button
 * is the only click handled, and it acts like the system back key. requestData sends nothing, and
 * both request callbacks only write to the log.
 */
package com.bridalia.app.v4.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;

public class V4ProfileActivity extends BaseActivityV4 {
	private final static String CURR_TITLE="个人中心";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_profile);
		// Runs after setContentView so that any view lookups made during init can find this
		// layout's views.
		super.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void requestData(int action) {

	}

	@Override
	protected void onRequestSuccess(int action, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:" + result);
	}

	@Override
	protected void onRequestFailed(int action, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if (ex != null) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void initComponent() {

	}

	@Override
	protected void initTitlebar() {
		// The title views are looked up inside the titlebar view, not the whole window, so the
		// same ids can appear in other parts of the layout.
		titlebarView = findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		// Registering this activity as the listener sends back-button taps to onClick, which calls
		// onBackPressed.
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d(TAG, "initTitlebar complete");
	}

}
