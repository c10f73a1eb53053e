/*
 * ScrollView that forwards each scroll change to one optional listener after the base class has
 * handled it; only the vertical offsets are passed on.
 */
package com.bridalia.app.v3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView（个人主页头部随滚动变化）
 */
public class ProfileScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		void onScroll(int scrollY, int oldScrollY);
	}

	public ProfileScrollView(Context context) {
		super(context);
	}

	public ProfileScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only one listener is held: a new one replaces the old, and null stops the callbacks.
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t, oldt);
		}
	}
}
