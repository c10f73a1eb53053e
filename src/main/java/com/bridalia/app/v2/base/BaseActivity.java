/*
 * Gives v2 screens shared plumbing so that subclasses only fill in initTitlebar and initComponent.
 * onCreate prepares Gson and the shared Volley queue, and init() runs the two hooks in order once
 * the layout is set, so the title-bar fields are filled before the other components. Messages go
 * through one reused Toast and one lazily added top banner whose auto-hide task is re-armed on
 * every call. Subclasses assign netErrorLayout themselves; the error helpers do nothing while it
 * is null.
 */
package com.bridalia.app.v2.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.volley.RequestManager;

import kankan.wheel.widget.WheelView;

/**
 * v2 页面基类（Activity）：标题栏控件、网络异常/空白/加载布局、Toast 与顶部提示、软键盘、
 * 屏幕尺寸与版本信息、Gson 与 Volley 请求队列。子类 setContentView 之后调用 init()。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected static final int SCREEN_ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	protected static final int SCREEN_ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	/** 顶部提示自动消失前停留的毫秒数 */
	protected static final long TIP_DELAY = 1500;

	/**
	 * Set per instance from the runtime class, so each subclass logs under its own simple name.
	 */
	protected final String TAG = getClass().getSimpleName();

	protected Gson gson;
	protected RequestQueue mQueue;

	protected View titlebarView;
	protected ImageView titleBtnLeft;
	protected ImageView titleBtnRight;
	protected TextView titleTxtCenter;
	protected TextView titleTxtRight;

	protected View netErrorLayout;
	protected View loadingLayout;
	/** 省份选择滚轮（子类的选择对话框使用） */
	protected WheelView wheelProvice;

	private Toast mToast;
	private TextView topTipView;
	private final Runnable hideTopTip = new Runnable() {
		@Override
		public void run() {
			if (topTipView != null) {
				topTipView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		// Both are ready once super.onCreate returns, before a subclass sets its layout.
		mQueue = RequestManager.getRequestQueue();
	}

	/**
	 * 先初始化标题栏，再初始化其它控件
	 */
	protected void init() {
		initTitlebar();
		initComponent();
	}

	protected abstract void initTitlebar();

	protected abstract void initComponent();

	protected void showToast(String msg) {
		if (mToast == null) {
			// A single Toast is reused, so quick calls replace the text on screen instead of
			// queueing separate toasts.
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	/**
	 * 在内容区顶部显示一条提示：错误为红底，否则为绿底。autoHide 为 true 时 1.5 秒后消失，
	 * 否则一直显示到被点击。
	 */
	public void showTopTip(boolean isError, String msg, boolean autoHide) {
		if (topTipView == null) {
			// Created on the first call and laid over the top of the content FrameLayout; later
			// calls only refresh it.
			FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
			topTipView = new TextView(this);
			topTipView.setGravity(Gravity.CENTER);
			topTipView.setTextColor(Color.WHITE);
			// 10 dp converted to pixels; for example, density 2.0 gives 20 px on each side.
			int pad = (int) (10 * getResources().getDisplayMetrics().density);
			topTipView.setPadding(pad, pad, pad, pad);
			topTipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
				}
			});
			content.addView(topTipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		// Cancels a pending hide so a new message gets the full delay, not the remainder of the
		// previous one.
		topTipView.removeCallbacks(hideTopTip);
		topTipView.setBackgroundColor(isError ? Color.parseColor("#E5533D") : Color.parseColor("#5ECFBA"));
		topTipView.setText(msg);
		topTipView.setVisibility(View.VISIBLE);
		// Keeps the banner above views added to the content after it.
		topTipView.bringToFront();
		if (autoHide) {
			topTipView.postDelayed(hideTopTip, TIP_DELAY);
		}
	}

	/** 等待 delay 毫秒后再显示顶部提示 */
	public void showTopTip(final boolean isError, final String msg, final boolean autoHide, long delay) {
		// Posted on the decor view and skipped if the activity is finishing when the delay ends.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					showTopTip(isError, msg, autoHide);
				}
			}
		}, delay);
	}

	/** 显示或隐藏网络异常布局；未设置布局时不做任何事 */
	protected void displayNetErrorLayout(boolean isError) {
		if (netErrorLayout == null) {
			return;
		}
		netErrorLayout.setVisibility(isError ? View.VISIBLE : View.GONE);
	}

	/** 同上，并把 msg 显示在网络异常布局的第一个文字控件中 */
	protected void displayNetErrorLayout(boolean isError, String msg) {
		displayNetErrorLayout(isError);
		// The search is depth-first, so the text goes to the first TextView in layout order; a
		// null msg leaves the text as it was.
		TextView tv = firstTextView(netErrorLayout);
		if (tv != null && msg != null) {
			tv.setText(msg);
		}
	}

	/** 在 parent 中加入一个空白页（图片与文字） */
	protected void displayEmptyLayout(ViewGroup parent, int imgId, String txt) {
		View v = View.inflate(this, R.layout.common_page_empty, null);
		ImageView img = (ImageView) v.findViewById(R.id.empty_page_img);
		TextView tv = (TextView) v.findViewById(R.id.empty_page_txt);
		img.setImageResource(imgId);
		tv.setText(txt);
		// Each call adds another view; the parent is not cleared first.
		parent.addView(v);
	}

	/** 收起 view 所在窗口的软键盘 */
	protected void hideSoftInputFromWindow(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 让 view 获得焦点并弹出软键盘 */
	protected void showSoftInputFromWindow(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// Focus comes first because the soft keyboard opens for the focused view.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	protected void showSoftInput(View view) {
		// Same behaviour as showSoftInputFromWindow.
		showSoftInputFromWindow(view);
	}

	public int getScreenWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** 应用版本名，取不到时为空串 */
	public String getVersionName() {
		PackageInfo info = packageInfo();
		// versionName can be null, so both a failed lookup and a missing name give an empty
		// string.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** 应用版本号，取不到时为 0 */
	public int getVersionCode() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	private PackageInfo packageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			LogUtil.e(TAG, "读取版本信息失败", e);
			return null;
		}
	}

	/**
	 * A view that is itself a TextView, including subclasses such as Button, is returned before
	 * any children are searched.
	 */
	private static TextView firstTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView tv = firstTextView(group.getChildAt(i));
				if (tv != null) {
					return tv;
				}
			}
		}
		// Reached for a null view, for leaves that are not TextViews, and for groups with no
		// TextView inside.
		return null;
	}
}
