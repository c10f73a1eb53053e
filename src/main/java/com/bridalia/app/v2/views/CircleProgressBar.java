/*
 * Custom View that draws a circular progress indicator from attributes read once in the
 * constructor. In STROKE style it draws a border ring, a percentage label and a progress arc
 * starting at the top. In FILL style it draws a filled pie sector instead, or two pause bars or a
 * wait glyph when those flags are set. The progress, pause and wait setters ask for a redraw
 * themselves; the colour and size setters only change fields, which show on the next redraw.
 */
package com.bridalia.app.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.bridalia.app.R;

/**
 * 圆形进度条
 */
public class CircleProgressBar extends View {

    private int roundColor;

    private int roundProgressColor;

    private int textColor;

    private float textSize;

    private float roundWidth;

    private float borderWidth;

    private int max;

    private int progress;

    /**
     * 是否显示中间的进度
     */
    private boolean textIsDisplayable;

    /**
     * progress的风格，实心或者空心
     */
    private int style;

    private boolean isPause;

    private boolean isWait;

    /**
     * Kept so setProgressWithColor can look up its colour resources.
     */
    private Resources res;

    private Paint paint;

    public static final int STROKE = 0;
    public static final int FILL = 1;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        res = context.getResources();

        paint = new Paint();

        // Attributes are read by their index in the CircleProgressBar styleable array, so these
        // positions must follow that declaration's attribute order. Dimension defaults such as 15
        // and 10 are raw pixel values.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        roundColor = typedArray.getColor(0, Color.parseColor("#CCCCCC"));
        roundProgressColor = typedArray.getColor(1, Color.parseColor("#545454"));
        textColor = typedArray.getColor(4, Color.parseColor("#545454"));
        textSize = typedArray.getDimension(5, 15);
        roundWidth = typedArray.getDimension(2, 10);
        borderWidth = typedArray.getDimension(3, 0);
        max = typedArray.getInteger(6, 100);
        textIsDisplayable = typedArray.getBoolean(7, true);
        // 0 selects STROKE and 1 selects FILL; any other value draws only the border ring.
        style = typedArray.getInt(8, 0);
        typedArray.recycle();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // centre is half the width and serves as both x and y, so the drawing assumes a square
        // view. With width 200 and borderWidth 4, centre is 100 and the border circle has radius
        // 96.
        super.onDraw(canvas);
        /**
         * 画最外层的大圆环
         */
        int centre = getWidth() / 2;

        // 半径
        int radius = (int) (centre - borderWidth);

        paint.setColor(roundColor);

        paint.setStyle(Paint.Style.STROKE);
        // With the default borderWidth of 0, the Paint draws a hairline ring rather than nothing.
        paint.setStrokeWidth(borderWidth);
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环


        /**
         * 中间的进度百分比，先画大圆，再画百分比
         */

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体

        // Float division followed by truncation: progress 1 of max 3 gives 33, and 37 of 100 gives
        // 37.
        int percent = (int) (((float) progress / (float) max) * 100);  // 中间的进度百分比
        float textWidth = paint.measureText(percent + "%");   // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

        if(textIsDisplayable && style == 0) {
            // The x position uses the measured width to centre the label, and the baseline is
            // lowered by a third of the text size to centre it roughly in the vertical direction.
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 3, paint); // 画出进度百分比
        }

        /**
         * 画圆弧 ，画圆环的进度
         */
        // 设置进度是实心还是空心
        switch (style) {
            case STROKE:{
                paint.setStrokeWidth(roundWidth - borderWidth); // 设置圆环的宽度
                paint.setColor(roundProgressColor); // 设置进度的颜色
                // The arc's centre line sits half a roundWidth inside the edge. With centre 100,
                // roundWidth 10 and borderWidth 0, the radius is 95 and the 10-pixel stroke spans
                // 90 to 100.
                int centerRadius = (int) (centre - roundWidth / 2);
                RectF oval = new RectF(centre - centerRadius, centre - centerRadius, centre + centerRadius, centre + centerRadius); // 用于定义的圆弧的形状和大小的界限

                paint.setStyle(Paint.Style.STROKE);

                // The sweep starts at -90 degrees (the top) and uses integer maths: progress 25 of
                // max 100 gives 90 degrees, and 1 of 3 gives 120. A progress of 0 draws no arc.
                if(progress!=0)
                    canvas.drawArc(oval, -90, ((360 * progress) / max), false, paint);
                break;
            }
            case FILL:{

                paint.setStrokeWidth(roundWidth - borderWidth); // 设置圆环的宽度
                paint.setColor(roundProgressColor); // 设置进度的颜色
                // FILL style shrinks the radius by a further two borderWidths, leaving a gap
                // inside the border ring.
                int centerRadius = (int) (centre - roundWidth / 2 - borderWidth * 2);
                RectF oval = new RectF(centre - centerRadius, centre - centerRadius, centre + centerRadius, centre + centerRadius); // 用于定义的圆弧的形状和大小的界限

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Pause takes precedence over wait. Either one replaces the progress sector and is
                // drawn in the progress colour.
                if(isPause){

                    // Two bars sit two to three borderWidths either side of the centre, each
                    // borderWidth wide and 30 pixels tall. With borderWidth 4 they span x from
                    // centre-12 to centre-8 and from centre+8 to centre+12.
                    int length = (int) borderWidth;
                    RectF leftRectF = new RectF(centre-length*3, centre - 15, centre - length*2, centre + 15);
                    canvas.drawRoundRect(leftRectF, 0, 0, paint);
                    RectF rightRectF = new RectF(centre+length*2, centre - 15, centre + length*3, centre + 15);
                    canvas.drawRoundRect(rightRectF, 0, 0, paint);

                }else if(isWait){

                    // A vertical bar rises from the centre and a horizontal bar runs right from
                    // its foot, each borderWidth thick, and both are moved left and down by half a
                    // borderWidth. With borderWidth 4 and centre 100, the vertical bar covers x
                    // 96..100 and y 78..104, and the horizontal bar covers x 100..122 and y
                    // 100..104.
                    int length = (int) borderWidth;
                    int delta = length/2;
                    int delta_2 = 24;
                    RectF shuRectF = new RectF(
                            centre-length/2-delta, centre-delta_2+delta,
                            centre + length/2-delta, centre+length/2+delta
                    );
                    canvas.drawRoundRect(shuRectF, 0, 0, paint);
                    RectF hengRectF = new RectF(
                            centre+length/2-delta, centre-length/2+delta,
                            centre + delta_2-delta, centre+length/2+delta
                    );
                    canvas.drawRoundRect(hengRectF, 0, 0, paint);

                }else{

                    // useCenter true draws a pie sector rather than a bare arc, using the same
                    // sweep maths as STROKE.
                    if(progress!=0)
                        canvas.drawArc(oval, -90, ((360 * progress) / max), true, paint);  // 根据进度画圆弧

                }

                break;
            }

        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Zero is accepted and only negatives are rejected; the current progress is not re-clamped
        // against a smaller max.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }


    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        // A negative value first resets progress to 0 and schedules a redraw, and only then
        // throws, so the caller gets the exception with the bar already at zero.
        if (progress < 0) {
            this.progress = 0;
            postInvalidate();
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped, e.g. 150 with max 100 becomes 100, so the next check then
        // always passes.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * 设置进度和颜色，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgressWithColor(int progress) {
        // Negative input throws before any colour or progress is changed.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        /**
         *  这里只能取值 ： 小于 75%  小于50% 这种
         */
        if (progress >= 75) {
            setCricleProgressColor(res.getColor(R.color.v2_maizi_blue));
            setCricleColor(res.getColor(R.color.v2_maizi_blue));
            setTextColor(res.getColor(R.color.v2_maizi_blue));
        } else if(progress >= 50){
            setCricleProgressColor(res.getColor(R.color.v2_maizi_orange_2));
            setCricleColor(res.getColor(R.color.v2_maizi_orange_2));
            setTextColor(res.getColor(R.color.v2_maizi_orange_2));
        } else {
            setCricleProgressColor(res.getColor(R.color.v2_maizi_red));
            setCricleColor(res.getColor(R.color.v2_maizi_red));
            setTextColor(res.getColor(R.color.v2_maizi_red));
        }

        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public int getCricleColor() {
        return roundColor;
    }

    /**
     * These setters do not call postInvalidate, so the change appears on the next redraw.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public boolean isPause() {
        return isPause;
    }

    /**********
     * 暂停和等待两种状态只能操作其中的一项，必须保证另外一项保持false
     */
    public void setPause(boolean isPause) {
        // Setting either flag clears the other; setPause(false) therefore also clears wait.
        this.isPause = isPause;
        this.isWait = false;
        postInvalidate();
    }

    public boolean isWait() {
        return isWait;
    }

    /**********
     * 暂停和等待两种状态只能操作其中的一项，必须保证另外一项保持false
     */
    public void setWait(boolean isWait) {
        this.isWait = isWait;
        this.isPause = false;
        postInvalidate();
    }
}
