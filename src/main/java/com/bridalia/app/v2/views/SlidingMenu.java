/*
 * A horizontal scroll view that works as a side menu. Its single child must be a horizontal group
 * holding the menu first and the content second. onMeasure sizes these two children from this
 * view's width. onLayout restores the open or closed scroll position. onTouchEvent snaps to open
 * or closed after each drag. The isOpen flag changes only through setOpen, which also sends the
 * open or close callback. In drawer mode, onScrollChanged shifts the menu while scrolling.
 */
package com.bridalia.app.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单：唯一的子布局是横向的 [菜单, 内容]。菜单宽度为本控件宽度的 80%，内容与本控件同宽；
 * 滚到最左为打开，滚过菜单宽度为关闭。手指松开时按滑过的一半决定打开或关闭。
 * 抽屉模式下菜单随滑动带视差地移出。
 */
public class SlidingMenu extends HorizontalScrollView {

	private static final float MENU_RATIO = 0.8f;

	/**
	 * Scroll offset of the closed state; it stays 0 until the first measure with two children.
	 */
	private int menuWidth;
	private boolean isOpen;
	private boolean drawer;
	/**
	 * Guards onLayout so it never scrolls with a zero menuWidth before sizes are known.
	 */
	private boolean measured;
	private OnMenuStateListener menuStateListener;

	/**
	 * 菜单宿主（Activity）实现：菜单打开/关闭时收到回调；菜单里的页面可借它关闭菜单、查询状态。
	 * 宿主是本控件的 Context 时自动接上。
	 */
	public interface OnMenuStateListener {
		void onMenuOpen();
		void onMenuClose();
		void hideMenu(boolean isAnim);
		boolean isMenuOpened();
	}

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Only a Context that implements the interface is wired up; otherwise no callbacks are
		// sent.
		if (context instanceof OnMenuStateListener) {
			menuStateListener = (OnMenuStateListener) context;
		}
	}

	/** 抽屉模式开关 */
	public void setDrawer(boolean drawer) {
		this.drawer = drawer;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Widths are written into the children's layout params before super.onMeasure, so the
		// normal measure pass uses them. For example, a width of 1080 gives a menu of 864 and
		// content of 1080.
		if (getChildCount() > 0 && width > 0) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			if (wrapper.getChildCount() >= 2) {
				menuWidth = (int) (width * MENU_RATIO);
				wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
				wrapper.getChildAt(1).getLayoutParams().width = width;
				measured = true;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Jumps without animation to 0 or menuWidth, so a relayout keeps the current open or
		// closed state.
		if (changed && measured) {
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The scroll view handles the drag first; the snap below then replaces any fling it
		// started.
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Half the menu width is the threshold. With menuWidth 864, a release at scrollX 500
			// closes and one at 400 opens.
			if (getScrollX() > menuWidth / 2) {
				smoothCloseMenu();
			} else {
				openMenu();
			}
		}
		return handled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (drawer && getChildCount() > 0) {
			View menu = ((ViewGroup) getChildAt(0)).getChildAt(0);
			if (menu != null) {
				// In drawer mode the menu shifts by 70% of the scroll offset, so it moves at 30%
				// of the scroll speed. Closed at 864 it is shifted about 605 px; open at 0 it is
				// not shifted.
				menu.setTranslationX(l * 0.7f);
			}
		}
	}

	/** 平滑打开菜单 */
	public void openMenu() {
		smoothScrollTo(0, 0);
		// setOpen runs right away, so isOpen reports the target state while the animation is still
		// running.
		setOpen(true);
	}

	/** 立即关闭菜单（无动画） */
	public void closeMenu() {
		scrollTo(menuWidth, 0);
		setOpen(false);
	}

	/** 平滑关闭菜单 */
	public void smoothCloseMenu() {
		smoothScrollTo(menuWidth, 0);
		setOpen(false);
	}

	/** 状态变化时通知宿主 */
	private void setOpen(boolean open) {
		// Repeated calls with the same state send no callback, so snapping an already open menu
		// does not fire onMenuOpen again.
		if (isOpen == open) {
			return;
		}
		isOpen = open;
		if (menuStateListener != null) {
			if (open) {
				menuStateListener.onMenuOpen();
			} else {
				menuStateListener.onMenuClose();
			}
		}
	}

	/** 打开与关闭之间切换 */
	public void toggle() {
		if (isOpen) {
			smoothCloseMenu();
		} else {
			openMenu();
		}
	}

	public boolean isOpen() {
		return isOpen;
	}
}
