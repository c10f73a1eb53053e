/*
 * Draws a time string as a row of digit tiles, each digit centred in its own rounded rectangle,
 * while every other character is drawn larger in its own colour with no background. setTime stores
 * the text and styling, rebuilds all three paints from them, and then requests layout and a
 * redraw. measureWidth walks the string with the same advances as onDraw, so the measured width
 * matches what is drawn.
 */
package com.bridalia.app.v4.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyTimeView extends View {
    public String mTime = "19:00 - 19:30";
    private int mNumColor;
    private int mBackgroundColor;
    private int mSymbolColor;
    private Paint mNumPaint; // 数字画笔
    private Paint mSymbolPaint; //其他字符画笔
    private Paint mBackGroundPaint;//背景色
    private float mNumWidth = 0; // 数字宽度
    private float mNumHeight = 0; // 数字高度
    /**
     * Applied in raw pixels between characters, while the corner radius below is converted from dp
     * when drawn.
     */
    private float mSpacing = 6.0f;//数字间距
    private float radus = 6.0f;//圆角

    public MyTimeView(Context context) {
        super(context);
        initTools();
    }

    public MyTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTools();
    }

    public MyTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTools();
    }

    /**
     * Uses fixed styling: white digits on dark grey tiles, a separate symbol colour and 20dp digit
     * tiles.
     */
    public void setTime(String time) {
        mTime = time;
        mNumColor = 0xffffffff;
        mBackgroundColor = Color.parseColor("#424242");
        mSymbolColor = Color.parseColor("#978E1B");
        mNumWidth = dip2px(getContext(), 20);
        initTools();
        requestLayout();
        postInvalidate();
    }

    public void setTime(String time, int numColor, int backGroundColor, int symbolColor, float numWidth) {
        mTime = time;
        mNumColor = numColor;
        mBackgroundColor = backGroundColor;
        mSymbolColor = symbolColor;
        mNumWidth = numWidth;
        initTools();
        requestLayout();
        postInvalidate();//重新绘制
    }

    /**
     * All sizes come from mNumWidth: at 60 px, digits get text size 60, symbols 90 and tiles are
     * 75 px tall. The constructors call this with field defaults, so until setTime runs the
     * colours and sizes are 0.
     */
    private void initTools() {
        //数字画笔
        mNumPaint = new Paint();
        mNumPaint.setColor(mNumColor);
        mNumPaint.setTextAlign(Paint.Align.CENTER);
        mNumPaint.setAntiAlias(true);
        //其他字符画笔
        mSymbolPaint = new Paint();
        mSymbolPaint.setColor(mSymbolColor);
        mSymbolPaint.setTextAlign(Paint.Align.CENTER);
        mSymbolPaint.setAntiAlias(true);
        //背景色
        mBackGroundPaint = new Paint();
        mBackGroundPaint.setColor(mBackgroundColor);
        mBackGroundPaint.setAntiAlias(true);

        mNumPaint.setTextSize(mNumWidth * 1 / 1);
        mSymbolPaint.setTextSize(mNumWidth * 3 / 2);
        mNumHeight = mNumWidth * 5 / 4;
    }


    // 绘制方法（圆角矩形）
    @Override
    protected void onDraw(Canvas canvas) {
        // sign is the x cursor, truncated to whole pixels after each character.
        int sign = 0;
        for (int i = 0; i < mTime.length(); i++) {
            char temp = mTime.charAt(i);
            if (temp >= '0' && temp <= '9') {
                RectF r2 = new RectF();  // RectF对象
                r2.left = sign;                   // 左边
                r2.right = sign + mNumWidth;     // 右边
                r2.top = 0;                 // 上边
                r2.bottom = mNumHeight;             // 下边
                canvas.drawRoundRect(r2, dip2px(getContext(), radus), dip2px(getContext(), radus), mBackGroundPaint);

                Rect textRect = new Rect();
                mNumPaint.getTextBounds("" + temp, 0, 1, textRect);
                // The baseline sits half the glyph's bound height below the tile's middle,
                // centring the digit: a 75 px tile and a 43 px glyph put it at y 59.
                canvas.drawText("" + temp, sign + mNumWidth / 2, ((mNumHeight + textRect.height()) / 2), mNumPaint);

                sign = (int) (sign + (mNumWidth + mSpacing));
            } else {
                Rect textRect = new Rect();
                mSymbolPaint.getTextBounds("" + temp, 0, 1, textRect);
                Paint.FontMetricsInt fontMetricsInt = mSymbolPaint.getFontMetricsInt();
                // With centre alignment the x given is the glyph's middle, so half its bound width
                // is added to the cursor.
                canvas.drawText("" + temp, textRect.width() / 2 + sign, mNumHeight / 2 + fontMetricsInt.bottom, mSymbolPaint);
                sign = (int) (sign + (textRect.width() + mSpacing));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Unless the spec is exact, height is one tile height, capped by the spec size under
            // AT_MOST.
            result = (int) mNumHeight;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;// 只能是这个值
        } else {
            // Sums the same advances onDraw uses and drops the spacing after the last character:
            // "19:00" with 60 px tiles and spacing 6 gives 4 * 66 plus the colon's bound width. An
            // empty string measures 0.
            int sum = 0;
            for (int i = 0; i < mTime.length(); i++) {
                char temp = mTime.charAt(i);
                if (temp >= '0' && temp <= '9') {
                    Rect textRect = new Rect();
                    mNumPaint.getTextBounds("" + temp, 0, 1, textRect);
                    sum = (int) (sum + (mNumWidth + mSpacing));
                } else {
                    Rect textRect = new Rect();
                    mSymbolPaint.getTextBounds("" + temp, 0, 1, textRect);
                    sum = (int) (sum + (textRect.width() + mSpacing));
                }
                if (i == mTime.length() - 1) {
                    sum = (int) (sum - mSpacing);
                }
            }
            result = sum;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);// 可以是这个值
            }
        }
        return result;
    }

    /**
     * Converts dp to pixels rounded to nearest: 20dp at density 3 gives (int) 60.5 = 60.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
