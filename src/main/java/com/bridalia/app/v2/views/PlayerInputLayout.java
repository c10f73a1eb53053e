/*
 * RelativeLayout that detects the soft keyboard from the visible window frame on each measure.
 * While the keyboard is open, it lifts the my_mole panel above it, tints the panel and makes it
 * clickable. When the keyboard is closed, it resets the panel. If the visible height also changed
 * since the previous measure, it tells a hosting CoursePlayingActivityVtm to clear its reply hint.
 * lastHeight carries the visible height between measures.
 */
package com.bridalia.app.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.ScreenUtils;

public class PlayerInputLayout extends RelativeLayout {

    private Context mContext;
    private View panel;
    /**
     * Visible frame height from the last measure in which the panel was visible; 0 before the
     * first.
     */
    private int lastHeight = 0;

    public PlayerInputLayout(Context context) {
        this(context, null);
    }

    public PlayerInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try{

            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);

            if(panel==null)
                panel = findViewById(R.id.my_mole);

            // With the panel not visible, the layout measures normally and leaves lastHeight
            // unchanged.
            if(panel.getVisibility()!= VISIBLE){
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            int totalHeight = getRootView().getHeight();
            int nowHeight = r.bottom - r.top;
            // 大小不能超过屏幕的1/4，越过则认为输入键盘弹出
            if ((totalHeight - nowHeight) > (totalHeight/4)) {
                super.onMeasure(
                        widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) panel.getLayoutParams();

                int statusBarHeight = 0;
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT)
                    statusBarHeight =  ScreenUtils.getStatusHeight(mContext);
                layoutParams.bottomMargin = totalHeight - nowHeight - statusBarHeight;
                // Being clickable lets the panel take taps on itself instead of passing them to
                // the views behind it.
                panel.setBackgroundColor(Color.parseColor("#80000000"));
                panel.setClickable(true);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                LayoutParams layoutParams = (LayoutParams) panel.getLayoutParams();
                layoutParams.bottomMargin = 0;
                panel.setClickable(false);
                panel.setBackgroundColor(Color.parseColor("#00000000"));

                try{
                    // Repeated measures at the same height skip the call. A change, e.g. from 1100
                    // to 1920 as the keyboard closes, triggers it once, and only when the context
                    // is that activity.
                    if(lastHeight!=nowHeight) {
                        if (mContext instanceof CoursePlayingActivityVtm) {
                            ((CoursePlayingActivityVtm) mContext).cleanReplyHint();
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            lastHeight = nowHeight;

        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
