/*
 * Takes a bitmap snapshot of each adapter item and draws the snapshots as a fanned row of rotated
 * cards with blurred shadows, scrolled horizontally by a pixel offset. Card i's slot lies i *
 * width / 5 from card 0, and its distance from the scroll offset sets both its tilt and how far it
 * drops. Drags move the offset directly. Taps and flings animate it through smoothToX, which then
 * snaps to the nearest card with smoothToPosition, and that method reports the chosen index to the
 * listener when its animation ends. setAdapter must run first, because it builds the bitmaps and
 * the gesture detector that touch handling needs.
 */
package com.bridalia.app.v4.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;

import com.bridalia.app.v2.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class FanCardListView extends View implements GestureDetector.OnGestureListener {
    /**
     * Called with the card index once a snap animation finishes.
     */
    public interface OnItemChooseListener {
        public void onChoose(int position);
    }

    private GestureDetectorCompat mDetector;
    private DecelerateInterpolator decelerateInterpolator;
    private Matrix matrix = new Matrix();
    private Matrix shadowMatrix = new Matrix();
    private Paint paint = new Paint();
    private Paint shadowPaint = new Paint();
    /**
     * Width read by onDraw and updated in onSizeChanged; the gesture code reads getWidth()
     * instead.
     */
    private int width = 0;
    /**
     * Size of the first snapshot, used as the rotation pivot and the centring offset for every
     * card.
     */
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    /**
     * Horizontal scroll offset in pixels. At 0, card 0 is centred, and each later card adds width
     * / 5.
     */
    private float scan = 0;
    /**
     * Finger x at the last gesture callback, so onScroll adds only the movement made since then.
     */
    private float touchX;
    private float maxScan = 0;
    /**
     * Index of the card drawn on top and reported to the listener. It is -1 until setAdapter sets
     * it to 0.
     */
    private int setChooseItemFront = -1;
    private OnItemChooseListener onItemChooseListener;
    private ListAdapter listAdapter;
    private List<Bitmap> bitmap;

    public FanCardListView(Context context) {
        super(context);
    }

    public FanCardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FanCardListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs only from setAdapter. Until then mDetector is null, and onTouchEvent ignores touches.
     * width is captured here and updated again on resize.
     */
    private void initTools(Context context) {
        mDetector = new GestureDetectorCompat(context, this);
        decelerateInterpolator = new DecelerateInterpolator();
        paint.setAntiAlias(false);
        // The 10dp SOLID blur gives the shadow a solid core with a soft halo, and alpha 50 of 255
        // keeps it faint.
        BlurMaskFilter mBlurMaskFilter = new BlurMaskFilter(BitmapUtil.dip2px(getContext(),10), BlurMaskFilter.Blur.SOLID);
        shadowPaint.setMaskFilter(mBlurMaskFilter);
        shadowPaint.setAlpha(50);
        shadowPaint.setAntiAlias(false);
        width = getWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps width current after a resize so the slots in onDraw follow the new size.
        width = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cards are painted in three passes so that overlap builds toward the chosen card. Cards
        // before it go in ascending order, cards after it in descending order, and the chosen card
        // goes last, on top.
        if (listAdapter != null) {
            for (int i = 0; i < listAdapter.getCount() && i < setChooseItemFront; i++) {
                // width * i / 5 is integer arithmetic. With width 1000 and scan 400, card 2 gets
                // scale 0, so it stands upright 5dp from the top. Card 3 gets (600 - 400) / 1000 /
                // 2 = 0.1, which gives a 4.5 degree tilt and a 21dp drop.
                float scale = (width * i / 5 - scan) / width / 2;

                // Centres the card when its slot equals scan, then shifts it by its slot minus the
                // scroll offset.
                float position = width / 2 - bitmapWidth / 2 - scan + width * i / 5;
                float positionY = Math.abs(BitmapUtil.dip2px(getContext(),160) * scale) + BitmapUtil.dip2px(getContext(),5);

                matrix.reset();
                // Rotation is 45 degrees per unit of scale, pivoting on the bitmap centre before
                // the translation is applied.
                matrix.setRotate(10 * 4.5f * scale, bitmapWidth / 2, bitmapHeight / 2);
                matrix.postTranslate(position, positionY);
                shadowMatrix.reset();
                shadowMatrix.setRotate(10 * 4.5f * scale, bitmapWidth / 2, bitmapHeight / 2);
                shadowMatrix.postTranslate(position - BitmapUtil.dip2px(getContext(),5), positionY);
                // The shadow is the bitmap's alpha mask, blurred by shadowPaint and drawn 5dp to
                // the left, underneath the card.
                canvas.drawBitmap(bitmap.get(i).extractAlpha(shadowPaint, null),shadowMatrix, shadowPaint);
                canvas.drawBitmap(bitmap.get(i), matrix, paint);
            }

            // The i > 0 bound leaves card 0 out of this pass; when card 0 is chosen, the final
            // block draws it.
            for (int i = listAdapter.getCount() - 1; i > 0 && i > setChooseItemFront; i--) {
                float scale = (width * i / 5 - scan) / width / 2;

                float position = width / 2 - bitmapWidth / 2 - scan + width * i / 5;
                float positionY = Math.abs(BitmapUtil.dip2px(getContext(),160) * scale) + BitmapUtil.dip2px(getContext(),5);

                matrix.reset();
                matrix.setRotate(10 * 4.5f * scale, bitmapWidth / 2, bitmapHeight / 2);
                matrix.postTranslate(position, positionY);
                shadowMatrix.reset();
                shadowMatrix.setRotate(10 * 4.5f * scale, bitmapWidth / 2, bitmapHeight / 2);
                shadowMatrix.postTranslate(position - BitmapUtil.dip2px(getContext(),5), positionY);
                canvas.drawBitmap(bitmap.get(i).extractAlpha(shadowPaint, null),shadowMatrix, shadowPaint);
                canvas.drawBitmap(bitmap.get(i), matrix, paint);
            }

            if (setChooseItemFront >= 0 && setChooseItemFront < bitmap.size()) {
                float scale = (setChooseItemFront * width / 5 - scan) / width / 2;

                float position = width / 2 - bitmapWidth / 2 - scan + setChooseItemFront * width / 5;
                float positionY = Math.abs(BitmapUtil.dip2px(getContext(),160) * scale) + BitmapUtil.dip2px(getContext(),5);

                matrix.reset();
                matrix.setRotate(10 * 4.5f * scale, bitmapWidth / 2, bitmapHeight / 2);
                matrix.postTranslate(position, positionY);
                shadowMatrix.reset();
                shadowMatrix.setRotate(10 * 4.5f * scale, bitmapWidth / 2, bitmapHeight / 2);
                // Placement matches the passes above, but the shadow offset drops to 4dp for the
                // top card.
                shadowMatrix.postTranslate(position - BitmapUtil.dip2px(getContext(),4), positionY);
                canvas.drawBitmap(bitmap.get(setChooseItemFront).extractAlpha(shadowPaint, null),shadowMatrix, shadowPaint);
                canvas.drawBitmap(bitmap.get(setChooseItemFront), matrix, paint);
            }
        }
    }

    public void smoothToPosition(final int position) {
        // Held as final so the end listener reports the index this call chose, even if
        // setChooseItemFront changes during the 100ms slide.
        final int item_choose_number;
        // An index past the end is capped at the last card. The chosen card moves to the top at
        // once, before the slide starts.
        if (position < listAdapter.getCount()) {
            setChooseItemFront = position;
            item_choose_number = position;
        } else {
            setChooseItemFront = listAdapter.getCount() - 1;
            item_choose_number = listAdapter.getCount() - 1;
        }

        // The target offset is the card's slot, so with width 1000, choosing card 3 animates scan
        // to 600.
        ValueAnimator anim = ValueAnimator.ofFloat(scan, getWidth() * item_choose_number / 5);
        anim.setInterpolator(decelerateInterpolator);
        anim.setDuration(100);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes scan and redraws the view.
                scan = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (onItemChooseListener != null) {
                    onItemChooseListener.onChoose(item_choose_number);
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
        // Tap and fling targets are clamped between 0 and the last card's slot, (count - 1) *
        // width / 5.
        maxScan = (listAdapter.getCount() - 1) * getWidth() / 5;
        if (scanX < 0) {
            scanX = 0;
        } else if (scanX > maxScan) {
            scanX = maxScan;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(scan, scanX);
        anim.setInterpolator(decelerateInterpolator);
        anim.setDuration(100);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                scan = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the slide, snaps to the nearest slot, because adding width / 10 before
                // dividing by width / 5 rounds to the nearest card. With width 1000, scan 290
                // gives 1.95 and picks card 1, while scan 310 gives 2.05 and picks card 2.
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
        if (mDetector == null) {
            // Before setAdapter, touches are consumed without moving anything.
            return true;
        }
        // The detector sees the release first. A tap or fling recognised on it runs its own
        // animation, and otherwise the release snaps to the nearest card.
        boolean handled = mDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!handled) {
                    smoothToPosition((int) ((scan + getWidth() / 10) / getWidth() * 5));
                }
                break;
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {

        // Starting point for the first onScroll delta.
        touchX = motionEvent.getX();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Brings the tapped point to the centre. With width 1000, a tap at x 700 adds 200 to scan,
        // one card to the right, and smoothToX then snaps to it.
        smoothToX(scan + motionEvent.getX() - getWidth() / 2);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float scrollX, float scrollY) {
        // Drags may reach count * width / 5, one slot past the last card. smoothToPosition caps
        // the snap index at the last card on release.
        maxScan = listAdapter.getCount() * getWidth() / 5;
        scan += touchX - motionEvent1.getX();
        touchX = motionEvent1.getX();
        if (scan < 0) {
            scan = 0;
        }
        if (scan > maxScan) {
            scan = maxScan;
        }
        invalidate();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // Velocity is in pixels per second, and a tenth of it becomes the travel. At width 1000, a
        // leftward fling of -2000 advances scan by 200, which is one card.
        smoothToX(scan - v / 10);
        return true;
    }

    public static Bitmap convertViewToBitmap(View view) {
        // Measures the item at its natural size with no constraints and lays it out at the origin,
        // so it can draw without a parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    public void setAdapter(ListAdapter listAdapter) {
        // A null adapter is ignored, leaving any earlier state in place.
        if (listAdapter != null) {
            this.listAdapter = listAdapter;
            bitmap = new ArrayList<Bitmap>();
            for (int i = 0;i<listAdapter.getCount();i++) {
                // Each item view is built with no convertView and no parent, then snapshotted.
                bitmap.add(convertViewToBitmap(listAdapter.getView(i, null, null)));
            }
            // Only the first snapshot's size is recorded, so every card is treated as that size.
            if (bitmap.size() > 0) {
                bitmapWidth = bitmap.get(0).getWidth();
                bitmapHeight = bitmap.get(0).getHeight();
            }
            setChooseItemFront = 0;
            invalidate();
            // Any data change rebuilds all snapshots through refreshData.
            listAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    Log.e("LOG","onChanged ");
                   refreshData();
                }

                @Override
                public void onInvalidated() {
                    Log.e("LOG","onInvalidated ");
                }
            });
            // The detector and paints are set up last, after the first redraw has been requested.
            initTools(getContext());
        }
    }

    private void refreshData() {
        // Rebuilds every snapshot in place, while bitmapWidth and bitmapHeight keep the values
        // from setAdapter.
        bitmap.clear();
        for (int i = 0;i<listAdapter.getCount();i++) {
            Log.e("LOG","convertViewToBitmap "+ i);
            bitmap.add(i,convertViewToBitmap(listAdapter.getView(i, null, null)));
        }
        invalidate();
    }

    public void setOnItemChooseListener(OnItemChooseListener onItemChooseListener) {
        this.onItemChooseListener =onItemChooseListener;
    }
}
