/*
 * RelativeLayout that decides on every measure whether the soft keyboard is showing, by comparing
 * the window's visible frame with the root view's height. It lifts the child with id my_mole above
 * the keyboard through that child's bottom margin.
 */
package com.bridalia.app.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.ScreenUtils;

public class InputLayout extends RelativeLayout {

    private Context mContext;
    private View panel;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {

            // The visible frame excludes the area the keyboard covers, so its height shrinks when
            // the keyboard opens.
            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);

            // The panel is looked up once and then cached.
            if(panel==null)
                panel = findViewById(R.id.my_mole);

            int totalHeight = getRootView().getHeight();
            int nowHeight = r.bottom - r.top;

            LogUtil.d("InputLayout", "totalHeight:" + totalHeight + ", nowHeight:" + nowHeight);

            // 大小不能超过屏幕的1/4，越过则认为输入键盘弹出
            if ((totalHeight - nowHeight) > (totalHeight/4)) {
                LogUtil.d("InputLayout", "*****" + "nowHeight:" + nowHeight);
                // Example: a root of 1920 and a visible height of 1100 leave 820 hidden, which is
                // more than 480, so the keyboard counts as open. The layout is then measured at
                // the full root height.
                super.onMeasure(
                        widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) panel.getLayoutParams();

                int statusBarHeight = 0;
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT)
                    statusBarHeight =  ScreenUtils.getStatusHeight(mContext);
                // The margin is the hidden height less the status bar (counted as 0 below KitKat),
                // e.g. 1920 - 1100 - 60 = 760.
                layoutParams.bottomMargin = totalHeight - nowHeight - statusBarHeight;
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                LayoutParams layoutParams = (LayoutParams) panel.getLayoutParams();
                layoutParams.bottomMargin = 0;
            }

        } catch (Exception e){
            // Any exception, including a null panel when no my_mole child exists, is only printed.
            e.printStackTrace();
        }
    }


}
