package com.bridalia.app.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * v2 首页侧边菜单：记下未读推送消息数。创建后存于 instance，销毁时清空。
 */
public class IndexMenuFragment extends Fragment {

	public static IndexMenuFragment instance;

	private int pushCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	/** 更新未读消息数 */
	public void refreshPushCount(int count) {
		pushCount = count;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
