/*
 * Shows adapter items as a horizontal carousel of cards. Each adapter view is wrapped in a
 * CardView, and a single scroll offset, scan, decides where every card sits and how much it
 * shrinks. Touches go through a gesture detector: drags move scan directly, a finger lift snaps it
 * to the nearest item, flings glide first and then snap, and taps on the side bands step one item.
 * Every glide or snap runs on the one ValueAnimator held in anim, replaced through stopScroll.
 * Each finished snap reports its index to onChoose, and spacing is derived from the width at the
 * moment setAdapter is called.
 */
package com.bridalia.app.v4.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;

import com.bridalia.app.v2.utils.BitmapUtil;

public class GalleryView extends ViewGroup implements GestureDetector.OnGestureListener {
    private DecelerateInterpolator decelerateInterpolator;
    private ListAdapter listAdapter;
    private GestureDetectorCompat mDetector;

    private float scaleSize = 0.87f; //缩小的比例
    private long animSpeed = 200;       //滑动的速度
    private float sideSpacing = BitmapUtil.dip2px(getContext(), 36);     //距离屏幕左侧的距离
    /**
     * Distance in scan units between neighbouring items; item i is centred when scan equals i *
     * spacing. It stays 0 until setAdapter computes it.
     */
    private float spacing = 0;        //item左右之间的间距

    //滑动距离参数
    private float scan = 0; //滑动的距离
    private float touchX; //用于触摸时x坐标记录上次触摸位置
    /**
     * Upper bound for scan, one spacing past the last item's position; recomputed from the adapter
     * count before each drag or fling.
     */
    private float maxScan = 0;

    /**
     * Index of the chosen item; -1 until refreshViews resets it to 0.
     */
    private int setChooseItemFront = -1;
    private OnItemChooseListener onItemChooseListener;
    private ValueAnimator anim; //正在进行的滑动，新的滑动会取代它

    public GalleryView(Context context) {
        super(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the current item and its two neighbours are shown, scaled by their distance from the centre.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Nearest item to the current offset, rounding half up: with spacing 300 and scan 420,
            // (420 + 150) / 300 = 1.9 truncates to 1.
            int viewPosition = (int) ((scan + spacing / 2) / spacing);
            // Cards are three fifths of the view wide with an 11:9 height ratio; at width 1000
            // that is 600 by 733 after integer division.
            int childWidth = getWidth() * 3 / 5;
            int childHeight = 11 * childWidth / 9;

            // percent is the distance from centre in item units, and scale falls by 0.13 per unit:
            // for item 1 above, |420 - 300| / 300 = 0.4 gives scale 0.948.
            float percent = (Math.abs(scan - i * spacing)) / spacing;
            float scale = 1 - (1 - scaleSize) * percent;
            if (i >= viewPosition - 1 && i <= viewPosition + 1) {
                child.setVisibility(VISIBLE);
                // Card i is centred on right / 2 when scan equals i * spacing, and it shifts left
                // by scan as the gallery scrolls.
                int drawX = (int) (right / 2 - childWidth / 2 + i * spacing - scan);

                child.setScaleX(scale);
                child.setScaleY(scale);
                child.layout(drawX, 0, drawX + childWidth, childHeight);
            } else {
                child.setVisibility(GONE);
            }
        }
    }

    public void setAdapter(ListAdapter listAdapter) {
        this.listAdapter = listAdapter;
        // The average of a full and a shrunk card width plus sideSpacing: at width 1000, 1.87 *
        // 600 / 2 = 561, plus sideSpacing.
        spacing = (1 + scaleSize) * getWidth() * 3 / 5 / 2 + sideSpacing;
        decelerateInterpolator = new DecelerateInterpolator();
        refreshViews();

        // Register for data set changed events.
        listAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                refreshViews();
            }
        });
    }

    private void refreshViews() {
        // Rebuilding returns to the first item at offset 0, so the scroll position resets on every
        // data change.
        scan = 0;
        setChooseItemFront = 0;
        // Remove all the currently placed views.
        this.removeAllViews();

        // Add views to the view.
        for (int i = 0; i < listAdapter.getCount(); i++) {

            // Each adapter view is requested with no recycled view and no parent. It is wrapped in
            // a fresh CardView with a transparent background, 8dp elevation and 4dp corners.
            CardView cardView = new CardView(getContext());

            cardView.setCardBackgroundColor(0);
            cardView.setCardElevation(BitmapUtil.dip2px(getContext(), 8));
            cardView.setRadius(BitmapUtil.dip2px(getContext(), 4));
            View child = listAdapter.getView(i, null, null);

            cardView.addView(child);

            addView(cardView);

        }

        //手势检测放到这里,动态添加view时会刷新手势检测的相关参数
        mDetector = new GestureDetectorCompat(getContext(), this);

        //根据视图的大小重新测量自己
        measure(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width is the spec size whatever its mode. Height is the tallest child's measured height,
        // so the children are measured first.
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        int measureHeight = 0;
        int childViewCount = getChildCount();
        for (int i = 0; i < childViewCount; i++) {
            View childView = getChildAt(i);
            if (measureHeight < childView.getMeasuredHeight()) {
                measureHeight = childView.getMeasuredHeight();
            }
        }
        setMeasuredDimension(sizeWidth, measureHeight);
    }

    public void smoothToPosition(int position) {
        // Only the upper end is clamped: an index past the end becomes the last item, so with 5
        // items a request for 7 lands on 4.
        if (position < listAdapter.getCount()) {
            setChooseItemFront = position;
        } else {
            setChooseItemFront = listAdapter.getCount() - 1;
        }
        // A data change during the scroll resets setChooseItemFront, but the scroll still ends here.
        final int target = setChooseItemFront;
        stopScroll();
        anim = ValueAnimator.ofFloat(scan, target * spacing);
        anim.setInterpolator(decelerateInterpolator);
        anim.setDuration(animSpeed);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scan = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The index is committed, and onChoose fires, only when the snap finishes. A snap
                // replaced through stopScroll never reaches here.
                setChooseItemFront = target;
                if (onItemChooseListener != null) {
                    onItemChooseListener.onChoose(setChooseItemFront);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    public void smoothToX(float x) {
        // Clamps the target to [0, maxScan], while dragging allows down to -spacing, then glides
        // there.
        maxScan = listAdapter.getCount() * spacing;
        x = x < 0 ? 0 : x > maxScan ? maxScan : x;
        stopScroll();
        anim = ValueAnimator.ofFloat(scan, x);
        anim.setInterpolator(decelerateInterpolator);
        anim.setDuration(animSpeed);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scan = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Snaps to the nearest item after the glide. At maxScan the rounding yields the
                // item count, which smoothToPosition clamps to the last index.
                smoothToPosition((int) ((scan + spacing / 2) / spacing));
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    /**
     * Ends the running scroll without its end listener, so a finger lift that both snaps and flings
     * or taps moves scan from one animator and reports one choice.
     */
    private void stopScroll() {
        if (anim != null) {
            anim.removeAllListeners();
            anim.cancel();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to this view's own handler, and returning true keeps the whole gesture
        // coming here, so child cards never receive touch events.
        onTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before an adapter is set (the list has not loaded), or with no items, there is nothing to
        // scroll or choose.
        if (listAdapter == null || listAdapter.getCount() == 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Snaps on every finger lift. The detector runs after this, so a fling or tap from
                // the same lift starts its own scroll afterwards and replaces this snap.
                smoothToPosition((int) ((scan + spacing / 2) / spacing));
                break;
        }
        mDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Stores the press position truncated to whole pixels; onScroll measures drag movement
        // from it rather than from distanceX.
        touchX = (int) e.getX();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // At width 1000 with sideSpacing 108: x above 908 steps forward, below 92 steps back,
        // between 200 and 800 clicks the current item, and the bands 92–200 and 800–908 do
        // nothing.
        if (e.getX() > getWidth() * 4 / 5 + sideSpacing) {
            setChooseItemFront = setChooseItemFront < getChildCount() - 1 ? setChooseItemFront + 1 : setChooseItemFront;
            smoothToPosition(setChooseItemFront);
        } else if (e.getX() < getWidth() * 1 / 5 - sideSpacing) {
            setChooseItemFront = setChooseItemFront == 0 ? 0 : setChooseItemFront - 1;
            smoothToPosition(setChooseItemFront);
        } else if (e.getX() < getWidth() * 4 / 5 && e.getX() > getWidth() * 1 / 5) {
            // 点击中间区域即点击当前选中项
            if (onItemChooseListener != null) {
                onItemChooseListener.onClick(setChooseItemFront);
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        maxScan = listAdapter.getCount() * spacing;
        // Dragging left raises scan by the finger's movement. The clamp allows one spacing of
        // overscroll at each end; at -spacing the snap on lift computes (int) -0.5 = 0, so it
        // still lands on item 0.
        scan += touchX - e2.getX();
        touchX = (int) e2.getX();
        scan = scan < -spacing ? -spacing : scan;
        scan = scan > maxScan ? maxScan : scan;

        requestLayout(); //跟着手移动
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Projects the fling a tenth of a second ahead: a leftward fling of -3000 px/s moves the
        // target 300 px further along.
        smoothToX(scan + -velocityX / 10);
        return false;
    }

    /**
     * onChoose reports the index a snap ends on; onClick reports the current index when the middle
     * zone is tapped.
     */
    public interface OnItemChooseListener {
        void onChoose(int position);

        void onClick(int position);
    }

    public void setOnItemChooseListener(OnItemChooseListener onItemChooseListener) {
        this.onItemChooseListener = onItemChooseListener;
    }
}
