/*
 * Scrolls a horizontal pager by whole screen widths, with the target x always being the screen
 * width times `currPosition` (position 1 on a 1080 px wide screen scrolls to x = 1080). `showItem`
 * and `showNext` post their scroll 50 ms later on a new `Handler`, while `showPre` scrolls at
 * once.
 */
package com.bridalia.app.v4.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.bridalia.app.v2.utils.ScreenUtils;

/**
 * 滑动到用户中心的左侧和右侧
 */
public class ProfileHorizontalScrollView extends HorizontalScrollView {
    private int currPosition = 0;//当前位置,左侧0，右侧1
    /**
     * Read once in the constructor and used as the width of one page.
     */
    private int mScreenWidth;

    public ProfileHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ProfileHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScreenWidth = ScreenUtils.getScreenWidth(context);
    }

    /**
     *
     * @param position  0:左侧，1:右侧
     */
    public void showItem(int position) {
        // Stored before the delay, and the runnable reads the field when it runs, so another call
        // within those 50 ms changes where this scroll ends up.
        currPosition = position;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(mScreenWidth * currPosition, 0);
            }
        }, 50);
    }

    public void showNext() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The increment happens inside the delayed runnable, so a `getCurrPosition`-style
                // read right after calling `showNext` would still see the old value.
                currPosition = currPosition + 1;
                smoothScrollTo(mScreenWidth * currPosition, 0);
            }
        }, 50);
    }

    /**
     * 注意：必须是在当前是第1个以后的状态！
     */
    public void showPre() {
        // Unlike the other two moves, this one is not delayed.
        currPosition = currPosition - 1;
        smoothScrollTo(mScreenWidth * currPosition, 0);
    }
}
