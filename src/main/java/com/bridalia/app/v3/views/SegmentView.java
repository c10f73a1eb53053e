/*
 * Two-segment toggle built in code from fixed titles: a rounded white outline holds equal-width
 * TextViews, and the selected one gets a white rounded fill with red text. A tap selects its
 * segment and then notifies the listener. The listener is notified even when that segment was
 * already selected.
 */
package com.bridalia.app.v3.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏中的分段切换控件（广场/动态），点击某一段时选中它并通知监听器
 */
public class SegmentView extends LinearLayout {

	private static final String[] DEFAULT_TITLES = { "广场", "动态" };
	private static final int COLOR_SELECTED_BG = Color.WHITE;
	private static final int COLOR_SELECTED_TEXT = Color.parseColor("#E8403F");
	private static final int COLOR_NORMAL_TEXT = Color.WHITE;

	private TextView[] segments;
	/**
	 * Starts at -1 so the first setSelected(0) in init is not skipped as a repeat.
	 */
	private int selected = -1;
	private onSegmentViewClickListener listener;

	public interface onSegmentViewClickListener {
		void onSegmentViewClick(View v, int position);
	}

	public SegmentView(Context context) {
		super(context);
		init();
	}

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		GradientDrawable border = new GradientDrawable();
		border.setStroke(dp(1), COLOR_NORMAL_TEXT);
		border.setCornerRadius(dp(4));
		setBackgroundDrawable(border);
		segments = new TextView[DEFAULT_TITLES.length];
		for (int i = 0; i < DEFAULT_TITLES.length; i++) {
			final int position = i;
			TextView tv = new TextView(getContext());
			tv.setText(DEFAULT_TITLES[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setPadding(dp(14), dp(4), dp(14), dp(4));
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelected(position);
					if (listener != null) {
						listener.onSegmentViewClick(v, position);
					}
				}
			});
			// A zero width with weight 1 splits the available width equally between the segments.
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			segments[i] = tv;
		}
		setSelected(0);
	}

	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 选中第position段
	 */
	public void setSelected(int position) {
		// Out-of-range and repeated positions are ignored, so the styling is redone only on a real
		// change. This overload takes an int and is separate from View.setSelected(boolean), which
		// it calls on each segment.
		if (position < 0 || position >= segments.length || position == selected) {
			return;
		}
		selected = position;
		for (int i = 0; i < segments.length; i++) {
			boolean isSel = i == position;
			segments[i].setSelected(isSel);
			segments[i].setTextColor(isSel ? COLOR_SELECTED_TEXT : COLOR_NORMAL_TEXT);
			if (isSel) {
				GradientDrawable bg = new GradientDrawable();
				bg.setColor(COLOR_SELECTED_BG);
				bg.setCornerRadius(dp(4));
				segments[i].setBackgroundDrawable(bg);
			} else {
				segments[i].setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Converts dp to whole pixels by truncation; for example, dp(14) at density 1.5 gives 21 px.
	 */
	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}
}
