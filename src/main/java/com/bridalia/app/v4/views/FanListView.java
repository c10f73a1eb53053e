/*
 * Lays out adapter items as real child views in the same fanned arc, each wrapped in a CardView.
 * Child i's slot is i * width / 5 from child 0, and its distance from the scroll offset sets its
 * rotation and vertical drop. Scrolling changes the offset and calls requestLayout, so onLayout
 * repositions every child on each frame. Drags move the offset directly, while taps and flings
 * snap straight to a child through smoothToPosition, which reports the chosen index when its
 * animation ends. On API 21 and later, children closer to the chosen one get a higher Z so they
 * overlap the rest.
 */
package com.bridalia.app.v4.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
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

public class FanListView extends ViewGroup implements GestureDetector.OnGestureListener {

    public interface OnItemChooseListener {
        public void onChoose(int position);
    }

    private GestureDetectorCompat mDetector;
    /**
     * Duration in milliseconds of both scroll animations.
     */
    private long animSpeed = 150;
    private DecelerateInterpolator decelerateInterpolator;
    /**
     * Horizontal scroll offset in pixels; at 0, child 0 sits in the centre.
     */
    private float scan = 0;
    private float touchX;
    private float maxScan = 0;
    /**
     * Index raised to the top and reported to the listener. It is -1 until setAdapter sets it to
     * 0.
     */
    private int setChooseItemFront = -1;
    private OnItemChooseListener onItemChooseListener;
    private ListAdapter listAdapter;

    public FanListView(Context context) {
        super(context);
    }

    public FanListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FanListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // the right edge is used as the available width
    @Override
    protected void onLayout(boolean s, int screenLeft, int screenTop, int screenWidth, int screenBottom) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // The cast holds because setAdapter adds only CardViews.
            CardView child = (CardView) getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // Uses the same formula as the card fan. With width 1000 and scan 400, child 3 gets
            // scale 0.1, a 4.5 degree tilt.
            float scale = (i * screenWidth / 5 - scan) / screenWidth / 2;

            // Centring subtracts half of child.getWidth(), the width from the child's previous
            // layout, while the layout call below uses the measured size.
            int cleft = (int) (screenWidth / 2 - child.getWidth() / 2 + i * screenWidth / 5 - scan);
            int ctop = (int) (Math.abs(BitmapUtil.dip2px(getContext(), 160) * scale) + BitmapUtil.dip2px(getContext(), 5));
            child.setRotation(10 * 4.5f * scale);
            child.layout(cleft, ctop, cleft + width, ctop + height);
            if (Build.VERSION.SDK_INT >= 21) {
                // Z falls by one per step away from the chosen child. With five children and child
                // 2 chosen, Z runs 3, 4, 5, 4, 3.
                if (i < setChooseItemFront) {
                    child.setZ(childCount - Math.abs(i - setChooseItemFront));
                } else if (i > setChooseItemFront) {
                    child.setZ(childCount - Math.abs(i - setChooseItemFront));
                } else {
                    child.setZ(childCount);
                }
            }
        }
    }

    public void setAdapter(ListAdapter listAdapter) {
        // The adapter must not be null, because getCount is called on it straight away.
        this.listAdapter = listAdapter;
        setChooseItemFront = 0;
        // Old children are dropped. Each item is then wrapped in a transparent CardView with 8dp
        // elevation and a 4dp corner radius.
        removeAllViews();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            CardView cardView = new CardView(getContext());
            cardView.setCardBackgroundColor(0);
            cardView.setCardElevation(BitmapUtil.dip2px(getContext(), 8));
            cardView.setRadius(BitmapUtil.dip2px(getContext(), 4));
            cardView.addView(listAdapter.getView(i, null, null));
            addView(cardView);
        }

        if (listAdapter.getCount() > 0) {
            // An empty adapter gets no detector, and onTouchEvent then returns true.
            mDetector = new GestureDetectorCompat(getContext(), this);
            decelerateInterpolator = new DecelerateInterpolator();
        }
        measure(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured with the parent's specs, and the view takes the full sizes it was
        // given.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(sizeWidth, sizeHeight);
    }

    public void smoothToPosition(final int position) {
        // Clamps the target into the range 0 to count - 1. The negative check runs last, so it
        // wins. The chosen child is raised before the slide starts.
        if (position < listAdapter.getCount()) {
            setChooseItemFront = position;
        } else {
            setChooseItemFront = listAdapter.getCount() - 1;
        }
        if (position < 0) {
            setChooseItemFront = 0;
        }

        // With width 1000, choosing child 2 animates scan to 400 over animSpeed.
        ValueAnimator anim = ValueAnimator.ofFloat(scan, setChooseItemFront * getWidth() / 5);
        anim.setInterpolator(decelerateInterpolator);
        anim.setDuration(animSpeed);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                scan = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (onItemChooseListener != null) {
                    // Reads the field when the animation ends, so if another call changed it in
                    // the meantime, that later index is reported.
                    onItemChooseListener.onChoose(setChooseItemFront);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    public void smoothToX(float scanX) {
        // The limit here is count * width / 5, one slot past the last child; the follow-up snap
        // clamps back to the last index.
        maxScan = listAdapter.getCount() * getWidth() / 5;
        if (scanX < 0) {
            scanX = 0;
        } else if (scanX > maxScan) {
            scanX = maxScan;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(scan, scanX);
        anim.setInterpolator(decelerateInterpolator);
        anim.setDuration(animSpeed);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                scan = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the nearest slot, because adding width / 10 before dividing by width /
                // 5 rounds to the nearest child.
                smoothToPosition((int) ((scan + getWidth() / 10) / getWidth() * 5));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown returns true, so the detector reports ACTION_DOWN as handled and the view keeps
        // receiving the gesture.
        boolean handled = mDetector != null && mDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!handled) {
                    // A release not taken as a tap or fling snaps to the nearest child.
                    smoothToPosition((int) ((scan + getWidth() / 10) / getWidth() * 5));
                }
                break;
        }
        return mDetector != null? handled:true;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // The int cast drops the fractional part of the touch x.
        touchX = (int) motionEvent.getX();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Snaps to the child under the tap. With width 1000 and scan 0, a tap at x 750 gives (250
        // + 100) / 1000 * 5 = 1.75, so child 1. A tap at x 100 gives -1.5, cast to -1, which
        // smoothToPosition turns into 0.
        smoothToPosition((int) ((scan + motionEvent.getX() - getWidth() / 2 + getWidth() / 10) / getWidth() * 5));
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float scrollX, float scrollY) {
        // Drag limit is count * width / 5, matching smoothToX.
        maxScan = listAdapter.getCount() * getWidth() / 5;
        scan += touchX - motionEvent1.getX();
        touchX = (int) motionEvent1.getX();
        if (scan < 0) {
            scan = 0;
        }
        if (scan > maxScan) {
            scan = maxScan;
        }
        requestLayout();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // Moves by a tenth of the fling velocity and snaps in a single animation. At width 1000
        // and scan 0, a leftward fling of -2000 gives (200 + 100) / 1000 * 5 = 1.5, so child 1.
        smoothToPosition((int) ((scan - v / 10 + getWidth() / 10) / getWidth() * 5));
        return true;
    }

    public void setOnItemChooseListener(OnItemChooseListener onItemChooseListener) {
        this.onItemChooseListener =onItemChooseListener;
    }
}
