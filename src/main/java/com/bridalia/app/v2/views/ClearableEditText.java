/*
 * An EditText that shows a clear icon in the right compound-drawable slot only while the field has
 * focus and holds text. Tapping that icon empties the field. All constructors call setup, which
 * picks the icon and hooks a text watcher. The watcher and onFocusChanged both call
 * updateClearIcon, so the icon tracks every text and focus change. onTouchEvent uses the icon's
 * screen area as the hit region.
 */
package com.bridalia.app.v2.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容。
 */
public class ClearableEditText extends EditText {

	/**
	 * The icon being shown, kept even while hidden so it can be put back without reloading.
	 */
	private Drawable clearDrawable;

	public ClearableEditText(Context context) {
		super(context);
		setup();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
		// Index 2 is the right drawable. One set in XML is reused; otherwise a platform icon is
		// loaded.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// The icon is scaled to 1.2 times the text size, e.g. 40 px text gives a 48×48 icon.
		// setCompoundDrawables draws with these bounds as they stand, so they must be set first.
		int size = (int) (getTextSize() * 1.2f);
		clearDrawable.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		// Runs once after setup so the starting state is correct: an unfocused field never shows
		// the icon.
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	private void updateClearIcon() {
		// Returns without change while clearDrawable is still unset.
		if (clearDrawable == null) {
			return;
		}
		boolean show = isFocused() && length() > 0;
		Drawable[] d = getCompoundDrawables();
		// Only the right slot changes; left, top and bottom drawables are passed back unchanged.
		setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only on finger-up and only while the icon is shown, so taps on a hidden icon reach
		// the normal text handling.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int left = getWidth() - getTotalPaddingRight();
			// The hit region runs from the left edge of the right padding area to just inside the
			// plain right padding. That strip covers the icon and its drawable padding.
			if (event.getX() >= left && event.getX() <= getWidth() - getPaddingRight()) {
				setText("");
				// Returning true consumes the tap, so it does not also move the cursor.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
