/*
 * Builds and shows a message dialog, adding the OK and Cancel buttons only when their listener is
 * non-null, and returns the dialog so callers can dismiss it.
 */
package com.bridalia.app.v2.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertUtil {

	public static void toast(Context context, String msg) {
	}

	public static AlertDialog showDialog(Context context, String msg,
			DialogInterface.OnClickListener okL, DialogInterface.OnClickListener cancelL) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);

		if (okL != null) {
			builder.setPositiveButton("确定", okL);
		}

		if (cancelL != null) {
			builder.setNegativeButton("取消", cancelL);
		}

		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
