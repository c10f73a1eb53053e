package com.bridalia.app.v2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridalia.app.v2.activities.InfoCenterMessageActivity;

/**
 * v2 首页侧边菜单：显示未读推送消息数，点击进入消息中心。创建后存于 instance，销毁时清空。
 */
public class IndexMenuFragment extends Fragment {

	public static IndexMenuFragment instance;

	private TextView msgItem;
	private int pushCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		msgItem = new TextView(getActivity());
		msgItem.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		msgItem.setPadding(pad, pad, pad, pad);
		msgItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), InfoCenterMessageActivity.class));
			}
		});
		showCount();
		return msgItem;
	}

	/** 更新未读消息数 */
	public void refreshPushCount(int count) {
		pushCount = count;
		showCount();
	}

	private void showCount() {
		if (msgItem != null) {
			msgItem.setText(pushCount > 0 ? "我的消息 (" + pushCount + ")" : "我的消息");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
