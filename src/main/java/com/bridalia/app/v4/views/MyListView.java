/*
 * A ListView that measures itself tall enough for every row, so the scrolling parent around it
 * does all the scrolling.
 */
package com.bridalia.app.v4.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在ScrollView里的ListView:高度展开到全部条目,自身不滚动
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度用最大的AT_MOST测量,ListView就会把所有条目的高度加起来
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MAX_VALUE >> 2 is 536870911, which fits in the 30 size bits that a MeasureSpec keeps
        // below its two mode bits. A larger size would overwrite the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
