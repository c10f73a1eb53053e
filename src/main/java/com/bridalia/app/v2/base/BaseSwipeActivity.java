/*
 * Watches every touch in the activity for a left-edge swipe and calls onBackPressed when it
 * qualifies. The three fields carry the down point and the edge flag from ACTION_DOWN to
 * ACTION_UP.
 */
package com.bridalia.app.v2.base;

import android.view.MotionEvent;

/**
 * 可右滑返回的 v2 页面基类：从屏幕左边缘（宽度的 1/10 以内）按下，向右滑过屏幕宽度的 1/3
 * 且横向距离大于纵向距离，抬起时按返回键处理。
 */
public abstract class BaseSwipeActivity extends BaseActivity {

	private float downX;
	private float downY;
	private boolean fromEdge;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Events reach the views first. The swipe check only reads positions, and the original
		// result is returned unchanged.
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			fromEdge = downX < getScreenWidth() / 10f;
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (fromEdge && dx > getScreenWidth() / 3f && Math.abs(ev.getY() - downY) < dx) {
				onBackPressed();
			}
			fromEdge = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			fromEdge = false;
			break;
		default:
			break;
		}
		return handled;
	}
}
