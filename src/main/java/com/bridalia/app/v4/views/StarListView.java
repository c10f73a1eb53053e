/*
 * Draws a row of star bitmaps, solid for each true entry and empty for each false one, as given to
 * setDatas. scan holds the scroll offset and setChooseItemFront the chosen index, and that star is
 * drawn 1.2 times larger. Five slots fit the width, and onDraw maps scan to slots so the chosen
 * star sits in the middle slot except near either end. It lays the stars on a sine arc that rises
 * toward the centre. The scroll methods set both fields and redraw; smoothToPosition animates scan
 * over one second.
 */
package com.bridalia.app.v4.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 画星星的控件
 */

public class StarListView extends View {
    /**
     * One bitmap per entry of datas, at the same index.
     */
    private List<Bitmap> bitmap;
    private List<Boolean> datas = new ArrayList<>();
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private DecelerateInterpolator decelerateInterpolator;

    private float width = 0;

    private float bitmapWidth = 0;
    private float bitmapHeight = 0;

    private float scaleNum = 1.2f; //放大的比率

    //滑动距离参数
    private float scan = 0; //滑动的距离

    private int setChooseItemFront = -1;

    public StarListView(Context context) {
        super(context);
    }

    public StarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void initTools() {
        decelerateInterpolator = new DecelerateInterpolator();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        width = getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Leaves room for five stars plus the chosen star's 20% growth across four gaps: at width
        // 1000 with 100 px stars each gap is (1000 - 520) / 4 = 120, so a slot step is 220.
        float sideSpacing = (getWidth() - bitmapWidth * 5.2f) / 4;
        width = getWidth();
        for (int i = 0; i < datas.size(); i++) {
            matrix.reset();

            float drawX = 0f;

            // Near the start nothing shifts; in the middle the star at scan / step lands in slot
            // 2; near the end the last five stars fill slots 0 to 4, or nothing shifts with fewer
            // than six stars. With 10 stars and scan 4 * 220, star 4 is drawn at 2 * 220.
            if (scan < (bitmapWidth + sideSpacing) * 2) {
                drawX = i * (bitmapWidth + sideSpacing);
            } else if (scan > (datas.size() - 3) * (bitmapWidth + sideSpacing)) {
                if (datas.size() < 6) {
                    drawX = i * (bitmapWidth + sideSpacing);
                } else {
                    drawX = (i - datas.size() + 5) * (bitmapWidth + sideSpacing);
                }
            } else {
                drawX = (i + 2) * (bitmapWidth + sideSpacing) - scan;
            }
            drawX += BitmapUtil.dip2px(getContext(), 2);
            // 星星沿正弦曲线排列
            float drawY = (float) ((bitmapHeight * 1.0 / 2 * Math.sin(Math.PI * (drawX + bitmapWidth * 0.6) / width))) - BitmapUtil.dip2px(getContext(), 2);
            if (i == setChooseItemFront) {
                // Scaling about the bitmap's own centre before translating makes the chosen star
                // grow in place.
                matrix.setScale(scaleNum, scaleNum, bitmapWidth / 2, bitmapHeight / 2);
            }
            matrix.postTranslate(drawX, bitmapHeight * 1.0f / 2 - drawY);
            canvas.drawBitmap(bitmap.get(i), matrix, paint);
        }
    }

    public void scrollToPosition(int position) {
        float sideSpacing = (getWidth() - bitmapWidth * 5.2f) / 4;
        // Only the upper end is clamped; scan becomes the chosen index times the slot step.
        if (position < datas.size()) {
            setChooseItemFront = position;
        } else {
            setChooseItemFront = datas.size() - 1;
        }
        scan = setChooseItemFront * (bitmapWidth + sideSpacing);
        invalidate();
    }

    public void scrollToX(float rate) {
        float sideSpacing = (getWidth() - bitmapWidth * 5.2f) / 4;
        scan = rate * (bitmapWidth + sideSpacing);
        // rate is in item units; for non-negative rates the chosen index rounds to nearest, so 2.6
        // selects 3.
        setChooseItemFront = (int) (0.5f + rate);
        invalidate();
    }

    public void smoothToPosition(int position) {
        float sideSpacing = (getWidth() - bitmapWidth * 5.2f) / 4;
        if (position < datas.size()) {
            setChooseItemFront = position;
        } else {
            setChooseItemFront = datas.size() - 1;
        }
        // Animates from the current offset to the chosen index times the slot step, redrawing on
        // each frame.
        ValueAnimator anim = ValueAnimator.ofFloat(scan, setChooseItemFront * (bitmapWidth + sideSpacing));
        anim.setInterpolator(decelerateInterpolator);
        anim.setDuration(1000);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scan = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });


        anim.start();
    }

    public void setDatas(List<Boolean> inData) {
        if (inData != null) {
            datas.clear();
            datas.addAll(inData);

            //创建星星
            bitmap = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                BitmapDrawable bitmapDrawable;
                if (datas.get(i)) {
                    // The cast requires both star resources to be bitmap drawables.
                    bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.v4_task_star_solid);
                } else {
                    bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.v4_task_star_empty);
                }
                bitmap.add(bitmapDrawable.getBitmap());
            }
            if (bitmap.size() > 0) {
                // Size is taken from the first star and used for every star; an empty list keeps
                // the previous size.
                bitmapWidth = bitmap.get(0).getWidth();
                bitmapHeight = bitmap.get(0).getHeight();
            }
            // initTools creates the interpolator that smoothToPosition sets on its animator.
            initTools();
            setChooseItemFront = 0;
            invalidate();
        }
    }

    public void refreshData(){
        // Resolves each entry's star again, appends its bitmap to the list and redraws.
        for (int i = 0; i < datas.size(); i++) {
            BitmapDrawable bitmapDrawable;
            if (datas.get(i)) {
                bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.v4_task_star_solid);
            } else {
                bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.v4_task_star_empty);
            }
            bitmap.add(bitmapDrawable.getBitmap());
        }
        invalidate();
    }
}
