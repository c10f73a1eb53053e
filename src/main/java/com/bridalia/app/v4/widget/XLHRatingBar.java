/*
 * Builds five star ImageViews in a horizontal row, each with a click listener that sets the rating
 * to its position, and every change to the count redraws all stars through refreshStars.
 * countSelected is the only rating state. canEdit is read when a star is clicked, so changing it
 * applies to existing stars at once.
 */
package com.bridalia.app.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridalia.app.R;

/**
 * 星级评分条:一排5颗星,点击第n颗选中前n颗;setCanEdit(false)后只显示不响应点击
 */
public class XLHRatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    private int countSelected = 0;
    private boolean canEdit = true;

    public XLHRatingBar(Context context) {
        this(context, null);
    }

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 4dp of padding in pixels, e.g. density 3.0 gives 12.
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            star.setPadding(pad, pad, pad, pad);
            // Captured per star, so the third star, index 2, sets a count of 3.
            final int count = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canEdit) {
                        setCountSelected(count);
                    }
                }
            });
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Draws the initial state, with all five stars empty.
        refreshStars();
    }

    public int getCountSelected() {
        return countSelected;
    }

    /**
     * 超出0..5的值按边界处理
     */
    public void setCountSelected(int countSelected) {
        // Clamps the value, e.g. 7 becomes 5 and -1 becomes 0.
        this.countSelected = Math.max(0, Math.min(STAR_COUNT, countSelected));
        refreshStars();
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    private void refreshStars() {
        // Stars before index countSelected are solid: a count of 2 fills stars 0 and 1 and leaves
        // 2 to 4 empty.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < countSelected
                    ? R.drawable.v4_task_star_solid : R.drawable.v4_task_star_empty);
        }
    }
}
