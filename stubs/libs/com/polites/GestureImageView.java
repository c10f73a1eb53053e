/*
 * Stand-in for gesture-imageview (com.polites.GestureImageView): an ImageView showing its image fitted to the view,
 * zoomed by pinch or double tap, moved by drag and carried on by a fling (the app's
 * com.bridalia.app.v4.polites.FlingAnimation). A single tap is a click.
 */
package com.polites;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.bridalia.app.v4.polites.FlingAnimation;
import com.bridalia.app.v4.polites.FlingAnimationListener;

public class GestureImageView extends ImageView {

    private static final float MAX_ZOOM = 5f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix imageMatrix = new Matrix();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FlingAnimation flingAnimation = new FlingAnimation();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /** 适应视图时的缩放 */
    private float fitScale = 1f;
    /** 当前缩放，相对图片原始像素 */
    private float scale = 1f;
    /** 图片中心在视图中的位置 */
    private float posX, posY;
    private long lastFrameTime;

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (flingAnimation.update(GestureImageView.this, now - lastFrameTime)) {
                lastFrameTime = now;
                handler.postDelayed(this, 16);
            }
        }
    };

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        flingAnimation.setListener(new FlingAnimationListener() {
            @Override
            public void onMove(float dx, float dy) {
                moveBy(dx, dy);
            }

            @Override
            public void onComplete() {
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                handler.removeCallbacks(flingStep);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                moveBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flingAnimation.setVelocityX(velocityX);
                flingAnimation.setVelocityY(velocityY);
                lastFrameTime = SystemClock.uptimeMillis();
                handler.postDelayed(flingStep, 16);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > fitScale * 1.01f ? fitScale : fitScale * DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetToFit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetToFit();
    }

    /** 图片整体适应视图并居中 */
    private void resetToFit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        handler.removeCallbacks(flingStep);
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        scale = fitScale;
        posX = getWidth() / 2f;
        posY = getHeight() / 2f;
        applyMatrix();
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(fitScale, Math.min(newScale, fitScale * MAX_ZOOM));
        float factor = newScale / scale;
        posX = focusX + (posX - focusX) * factor;
        posY = focusY + (posY - focusY) * factor;
        scale = newScale;
        applyMatrix();
    }

    private void moveBy(float dx, float dy) {
        posX += dx;
        posY += dy;
        applyMatrix();
    }

    /** 限制位置：图片大于视图时不露出边缘，小于视图时居中 */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        float halfW = d.getIntrinsicWidth() * scale / 2;
        float halfH = d.getIntrinsicHeight() * scale / 2;
        posX = clamp(posX, halfW, getWidth());
        posY = clamp(posY, halfH, getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(posX - halfW, posY - halfH);
        setImageMatrix(imageMatrix);
    }

    private static float clamp(float pos, float half, int size) {
        if (half * 2 <= size) {
            return size / 2f;
        }
        return Math.max(size - half, Math.min(pos, half));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
