/*
 * Shows a list of classes passed in as JSON, marks the one already chosen, and returns the picked
 * class as JSON to the caller. onCreate parses the CAREER_PAY_CLASS_JSON extra into mItems,
 * matches the CAREER_PAY_CURR_CLASS_JSON class by class id to pre-check it, then builds the
 * adapter. Tapping a class with free places checks only that class and posts a delayed message.
 * Either the handler or the right title text then calls saveMyClass, which sets RESULT_OK with the
 * class under the "param" extra and closes the page.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.SelectClassListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.ClassItem;
import com.bridalia.app.v2.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.List;

public class SelectClassActivity extends BaseSwipeActivity {
	private static final String CURR_TITLE = "选择班级";

	private View emptyTipLayout;
	private ListView mListView;
	private SelectClassListAdapter mAdapter;
	private List<ClassItem> mItems;
	/**
	 * Class to return, set from the incoming extra or by the last tap; saveMyClass is only reached
	 * from the title bar when this is non-null.
	 */
	private ClassItem currClass = null;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x01:
				saveMyClass();
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class);
		
		super.init();
		
		// Any exception while parsing or building the list, including a missing class list, shows
		// a toast and closes the page.
		try {
			String classListJson = getIntent().getStringExtra("CAREER_PAY_CLASS_JSON");
			Type type = new TypeToken<List<ClassItem>>(){}.getType();
			mItems =  gson.fromJson(classListJson, type);
			
			String currClassJson = getIntent().getStringExtra("CAREER_PAY_CURR_CLASS_JSON");//当前选中的班级，可能为 null
			if(!TextUtils.isEmpty(currClassJson)){
				currClass = gson.fromJson(currClassJson, ClassItem.class);
				// Only the first item with the same class id is checked.
				for (ClassItem cls : mItems) {
					if(cls.getClass_id() == currClass.getClass_id()){
						cls.setChecked(true);
						break;
					}
				}
				
			}
			initListView();
		} catch (Exception e) {
			e.printStackTrace();
			showToast("获取班级列表失败");
			finish();
		}
	}

	
	@SuppressWarnings("deprecation")
	private void initListView() {
		for (ClassItem cls : mItems) {
			// Only classes with room get a listener, so 30 students out of a maximum of 30 gets
			// none and that class can never become currClass.
			if(cls.getStudent_count() < cls.getMax_student()){
				cls.setClickListener(new SelectClassListener(cls));
			}
		}
		mAdapter = new SelectClassListAdapter(SelectClassActivity.this, mItems);
		mListView.setAdapter(mAdapter);
		
		if(mItems.size() == 0){
			emptyTipLayout.setVisibility(View.VISIBLE);
		}else{
			emptyTipLayout.setVisibility(View.GONE);
		}
	}
	
	private class SelectClassListener implements View.OnClickListener{
		private ClassItem item;
		
		public SelectClassListener(ClassItem item) {
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			currClass = item;
			// Tapping the already checked class skips the uncheck and redraw but still schedules
			// the save.
			if(!item.isChecked()){
				for (ClassItem cls : mItems) {
					cls.setChecked(false);
				}
				item.setChecked(true);
				mAdapter.notifyDataSetChanged();
			}
			
			// Dropping any pending save first means quick taps restart the 300 ms wait, so only
			// the last tapped class is saved, and only once.
			mHandler.removeMessages(0x01);
			mHandler.sendEmptyMessageDelayed(0x01, 300);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			finish();
			break;
		case R.id.titletxt_right_act:
			if(currClass != null){
				saveMyClass();
			} else {
				showTopTip(true, "请选择班级后再保存", true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 保存班级信息并退出
	 */
	private void saveMyClass() {
		try {
			Intent data = new Intent();
			// The listener is cleared so it does not go into the JSON with the class data.
			currClass.setClickListener(null);
			data.putExtra("param", gson.toJson(currClass));
			setResult(RESULT_OK, data);
			finish();//关闭当前页面，返回班级信息
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_select_class);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		mListView = (ListView) findViewById(R.id.lv_select_class);
		emptyTipLayout = findViewById(R.id.empty_tip_class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
