/*
 * Scales neighbouring items while the user drags horizontally, then snaps to an item after the
 * finger lifts. Each `onScrollChanged` scales the two children around the scroll position and
 * reports the position to the listener. While no snap is running, each scroll also records x and
 * schedules a 60 ms check on `mHandler`. The check re-polls until `isUp` shows the touch ended,
 * then runs `smoothItem`. That method sets `isSmoothByUser` so the snap's own scroll events do not
 * schedule more checks. `setItemCount` must be set before the first snap, because the snap
 * boundaries are built from it once and cached until `clearEachItemCenter`.
 */
package com.bridalia.app.v4.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.bridalia.app.v2.utils.ScreenUtils;
import com.nineoldandroids.view.ViewHelper;

/**
 * 推荐页面：横向滑动时缩放相邻条目，松手后自动对齐到条目
 */
public class RecoHorizontalScrollView extends HorizontalScrollView {
    private int mScreenWidth;
    public static final float BASE_SCALE_Y = 0.85f;
    private float mSpaceWidth, mItemWidth;
    private View leftView, rightView;
    private int currScrollX = 0;//滑动到的位置X
    private boolean isSmoothByUser = false;//是否是用户手动触发滑动的
    private boolean isUp = true;
    private int itemCount = 0;
    private float[] eachItemCenter;//每个item的中心点位置
    private static final int WHAT_SCAN_SCROLLING = 1;
    private int currPosition = 0;

    /**
     * Polls every 60 ms while a finger is still down; once `isUp` is true it snaps exactly once
     * and clears `isUp`.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_SCAN_SCROLLING:
                    if (!isUp) {
                        mHandler.removeMessages(WHAT_SCAN_SCROLLING);
                        mHandler.sendEmptyMessageDelayed(WHAT_SCAN_SCROLLING, 60);
                    } else {//放开
                        mHandler.removeMessages(WHAT_SCAN_SCROLLING);
                        isUp = false;
                        smoothItem();
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    public RecoHorizontalScrollView(Context context) {
        this(context, null);
    }

    public RecoHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecoHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScreenWidth = ScreenUtils.getScreenWidth(context);
        // Integer arithmetic: on a 1080 px screen, 50*1080/750 = 72, so `mItemWidth` = 1080 - 144
        // = 936.
        mSpaceWidth = 50 * mScreenWidth / 750;
        mItemWidth = mScreenWidth - 2 * mSpaceWidth;
    }

    private void smoothItem() {
        isSmoothByUser = true;

        // Boundaries are cached, so after the item count changes `clearEachItemCenter` must be
        // called for them to be rebuilt.
        if (eachItemCenter == null) {
            initEachItemCenter();
        }

        float[] eachItemCenterFinal = eachItemCenter;
        // Finds the boundary interval containing x and snaps to the start of item i, except in the
        // last interval, which snaps one item further. With 3 items on 1080 px the boundaries are
        // [0, 540, 1476, 2412]: x = 700 gives i = 1 and snaps to 936, and x = 2000 gives i = 2 and
        // snaps to 2808. If x is beyond the last boundary, no snap occurs.
        for (int i = 0; i < itemCount; i++) {
            float lowerValue = eachItemCenterFinal[i];
            float upperValue = eachItemCenterFinal[i + 1];

            //在相邻的两个数的中间
            if (currScrollX <= upperValue && currScrollX >= lowerValue) {
                if (i == itemCount - 1) {//最后一个了
                    smoothScrollTo((int) (mItemWidth * (i + 1)), 0);
                } else {
                    smoothScrollTo((int) (mItemWidth * i), 0);
                }
                return;
            }
        }
    }

    private void initEachItemCenter() {
        // The first boundary after 0 is the centre of item 0, offset by the leading space, and
        // each later one is a further item width along.
        float itemCenter = mItemWidth / 2 + mSpaceWidth;

        eachItemCenter = new float[itemCount + 1];
        eachItemCenter[0] = 0;
        for (int i = 0; i < itemCount; i++) {
            eachItemCenter[i + 1] = i * mItemWidth + itemCenter;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isUp = true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {//滑动
            isUp = false;
            // Clearing the flag lets the scroll events of a new drag be recorded and polled again.
            isSmoothByUser = false;
        }
        return super.onTouchEvent(ev);
    }

    private void scaleItem(int lStart) {
        float start = (float) lStart;
        try {
            // Truncation gives the item index the left edge sits in. For example, x = 1404 with
            // width 936 gives position 1 and percent 0.5, so both views scale to 0.925.
            int position = (int) (start / mItemWidth);
            ViewGroup ll = (ViewGroup) this.getChildAt(0);
            // Children are taken at `position + 1` and `position + 2` of the first child layout,
            // so index 0 is never scaled.
            leftView = ll.getChildAt(position + 1);
            rightView = ll.getChildAt(position + 2);

            float percent = (float) (lStart - ((float) position * mItemWidth))
                    / mItemWidth;

            // The left view shrinks from 1 to 0.85 and the right view grows from 0.85 to 1 as
            // `percent` goes from 0 to 1.
            float scaleLeftY = 1 - percent * 0.15f;
            ViewHelper.setPivotY(leftView, leftView.getHeight() / 2);
            ViewHelper.setScaleY(leftView, scaleLeftY);//big->small

            float scaleRightY = BASE_SCALE_Y + percent * 0.15f;
            ViewHelper.setPivotY(rightView, rightView.getHeight() / 2);
            ViewHelper.setScaleY(rightView, scaleRightY);//small->big
            currPosition = position;
            onItemChooseListener.onView(start / mItemWidth);
            onItemChooseListener.onChoose(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnItemChooseListener {
        void onChoose(int pos);

        void onView(float offset);

        void onClick(int pos);
    }

    public int getCurrPosition() {
        return currPosition;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scaling runs on every scroll, including the snap animation's own scroll.
        scaleItem(l);

        if (!isSmoothByUser) {//不是用户手动触发的滑动
            currScrollX = l;

            mHandler.removeMessages(WHAT_SCAN_SCROLLING);
            mHandler.sendEmptyMessageDelayed(WHAT_SCAN_SCROLLING, 60);
        }
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void clearEachItemCenter() {
        eachItemCenter = null;
    }

    private OnItemChooseListener onItemChooseListener;

    public void setOnItemChooseListener(OnItemChooseListener onItemChooseListener) {
        this.onItemChooseListener = onItemChooseListener;
    }

}
