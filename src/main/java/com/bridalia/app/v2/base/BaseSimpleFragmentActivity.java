/*
 * Shared plumbing for v2 FragmentActivity screens, mirroring the plain Activity base. onCreate
 * sets up Gson and the Volley queue, and init() fills the title bar before the other components.
 * It does not implement OnClickListener itself and has no delayed top-tip variant. One Toast and
 * one lazily added top banner are reused across calls, and the banner's hide task is cancelled and
 * re-posted each time.
 */
package com.bridalia.app.v2.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.bridalia.app.v2.volley.RequestManager;

/**
 * v2 的 FragmentActivity 基类（播放器等页面）：标题栏控件、网络异常与加载布局、Toast 与顶部提示、
 * 软键盘、屏幕尺寸、Gson 与 Volley 请求队列。子类 setContentView 之后调用 init()。
 */
public abstract class BaseSimpleFragmentActivity extends FragmentActivity {

	/** 顶部提示自动消失前停留的毫秒数 */
	protected static final long TIP_DELAY = 1500;

	/**
	 * Taken from the runtime class, so logs carry the subclass name.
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
		// Available to subclasses as soon as super.onCreate returns.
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

	/**
	 * Public here, so other classes holding the activity can call it; one Toast is reused, so
	 * quick calls replace the text.
	 */
	public void showToast(String msg) {
		if (mToast == null) {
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
			// Built once, on first use, and pinned to the top of the content FrameLayout.
			FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
			topTipView = new TextView(this);
			topTipView.setGravity(Gravity.CENTER);
			topTipView.setTextColor(Color.WHITE);
			// 10 dp converted to pixels, for example 30 px per side at density 3.0.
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
		// Drops any pending hide so the new text stays for the full TIP_DELAY.
		topTipView.removeCallbacks(hideTopTip);
		topTipView.setBackgroundColor(isError ? Color.parseColor("#E5533D") : Color.parseColor("#5ECFBA"));
		topTipView.setText(msg);
		topTipView.setVisibility(View.VISIBLE);
		// Keeps the banner drawn above content views added later.
		topTipView.bringToFront();
		if (autoHide) {
			// Without autoHide the banner stays until it is tapped or a later autoHide call hides
			// it.
			topTipView.postDelayed(hideTopTip, TIP_DELAY);
		}
	}

	/** 显示或隐藏网络异常布局；未设置布局时不做任何事 */
	protected void displayNetErrorLayout(boolean isError) {
		// Subclasses that never assign netErrorLayout can call this, and nothing happens.
		if (netErrorLayout == null) {
			return;
		}
		netErrorLayout.setVisibility(isError ? View.VISIBLE : View.GONE);
	}

	/** 收起 view 所在窗口的软键盘 */
	protected void hideSoftInputFromWindow(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing for a null view.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 让 view 获得焦点并弹出软键盘 */
	protected void showSoftInputFromWindow(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// Focus comes first, since the keyboard opens for the focused view.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public int getScreenWidth() {
		// Taken from the resources' current display metrics, so the value follows the current
		// orientation.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
