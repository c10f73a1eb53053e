package com.bridalia.app.v2.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面提示工具
 */
public class UITools {

	/** 短时间显示一条 Toast */
	public static void toastShowShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
