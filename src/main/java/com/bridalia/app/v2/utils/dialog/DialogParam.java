/*
 * Holds everything a dialog builder needs in one mutable bean: the context used to inflate views
 * and create the dialog, title and message text, the text and click listener of each of the two
 * buttons, whether back or an outside touch may close the dialog, and an optional string map of
 * extra values. Callers fill it through the setters or the three-argument constructor and then
 * pass it to a builder. Nothing here validates or copies the values.
 */
package com.bridalia.app.v2.utils.dialog;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * 对话框参数：上下文、标题、内容、按钮文字与点击监听、可否取消、附加数据
 */
public class DialogParam {

	private Context context;
	private String title;
	private String msg;
	private String okBtnStr;
	private String cancelBtnStr;
	/**
	 * Either listener may stay null; DialogUtil then makes that button only dismiss the dialog.
	 */
	private View.OnClickListener okBtnClickListener;
	private View.OnClickListener cancelBtnClickListener;
	/** 返回键与点击外部可否关闭 */
	private boolean cancelable = true;
	/**
	 * Stored by reference, so later changes to the caller's map also show in this object.
	 */
	private Map<String, String> data;

	public DialogParam() {
	}

	/**
	 * Sets only context, message and cancelable; title, button texts, listeners and data stay
	 * null.
	 */
	public DialogParam(Context context, String msg, boolean cancelable) {
		this.context = context;
		this.msg = msg;
		this.cancelable = cancelable;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOkBtnStr() {
		return okBtnStr;
	}

	public void setOkBtnStr(String okBtnStr) {
		this.okBtnStr = okBtnStr;
	}

	public String getCancelBtnStr() {
		return cancelBtnStr;
	}

	public void setCancelBtnStr(String cancelBtnStr) {
		this.cancelBtnStr = cancelBtnStr;
	}

	public View.OnClickListener getOkBtnClickListener() {
		return okBtnClickListener;
	}

	public void setOkBtnClickListener(View.OnClickListener okBtnClickListener) {
		this.okBtnClickListener = okBtnClickListener;
	}

	public View.OnClickListener getCancelBtnClickListener() {
		return cancelBtnClickListener;
	}

	public void setCancelBtnClickListener(View.OnClickListener cancelBtnClickListener) {
		this.cancelBtnClickListener = cancelBtnClickListener;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}
}
