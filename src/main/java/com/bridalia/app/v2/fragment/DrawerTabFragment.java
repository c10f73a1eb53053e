/*
 * Draws a three-title tab strip with a sliding cursor image under it. Clicking a title calls
 * mListener.changePage and then changeTab. changeTab slides the cursor from the old tab to the new
 * one and, 300 ms later, resets every title to the selector colours and paints the chosen one
 * white. The cursor step is one third of the screen width. The current tab lives in a static field
 * that all instances share. res has to be set before anything calls initComponent, because
 * initTitles reads it.
 */
package com.bridalia.app.v2.fragment;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.ScreenUtils;

/**
 * 首页Tab
 * 
 */
@SuppressLint("HandlerLeak")
public class DrawerTabFragment extends BaseFragment {

    /** UI */
    private TextView title1, title2, title3;

    private ImageView imageView;

    private int offset = 0;// 动画图片偏移量
    /**
     * Because this field is static, all instances and outside callers share one current tab;
     * changeTab reads it as the cursor's start position before overwriting it.
     */
    public static int currIndex = 0;// 当前页卡编号

    /**
     * The Handler is created during field initialisation, so it posts to the looper of the thread
     * that constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    Resources res;

    // 普通状态文字颜色
    ColorStateList normalColor;

    TextView[] titles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("BaseFragment", "IndexTabFragment onCreateView() called");
        root = inflater.inflate(R.layout.index_tab, null);
        res = mContext.getResources();
        super.init();
        return root;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initComponent() {
        initCursorLine();
        initTitles();
    }

    @Override
    protected void initTitlebar() {
        // 无标题栏，标题栏属于宿主Activity
    }

    /**
     * 初始化游标
     */
    private void initCursorLine() {
        imageView = (ImageView) root.findViewById(R.id.index_cursor_line);
        // Cursor position for tab k is offset * k, using integer division. For example, if getScreenWidth
        // returns 1080, offset is 360 and tab 2 sits at 720.
        offset = ScreenUtils.getScreenWidth(mContext) / 3;
    }

    /**
     * 初始化标题控件
     */
    private void initTitles() {
        title1 = (TextView) root.findViewById(R.id.index_title_1_tv);
        title2 = (TextView) root.findViewById(R.id.index_title_2_tv);
        title3 = (TextView) root.findViewById(R.id.index_title_3_tv);

        titles = new TextView[3];
        titles[0] = title1;
        titles[1] = title2;
        titles[2] = title3;

        // The array needs at least three entries, or strs[i] throws for the missing index.
        String[] strs = res.getStringArray(R.array.index_titles);

        int i = 0;
        for (TextView tv : titles) {
            tv.setText(strs[i]);
            // Each listener captures its own loop index, so title k always requests page k.
            tv.setOnClickListener(new MyTabTitleClickListener(i));
            i++;
        }

    }

    class MyTabTitleClickListener implements View.OnClickListener {
        private int index = 0;

        public MyTabTitleClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            int page = index;
            // The host is notified first; changeTab then updates the strip directly.
            mListener.changePage(page);
            changeTab(page);
        }
    }

    /**
     * 页卡切换时响应函数
     */
    public void changeTab(int index) {
        // With offset 360, going from tab 1 to tab 0 animates from 360 to 0. Both values are
        // offsets from the image's laid-out position, so currIndex has to match where the cursor
        // was last left.
        Animation animation = new TranslateAnimation(offset * currIndex,
                offset * index, 0, 0);// 平移动画
        currIndex = index; // 更新当前页卡编号
        animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
        animation.setDuration(200);// 动画持续时间
        imageView.startAnimation(animation);// 是用ImageView来显示动画的
        setHighTitle(index);

    }

    /**
     * 高亮显示选中Title
     */
    private void setHighTitle(final int current) {
        // The 300 ms delay is longer than the 200 ms slide, so the colours change after the cursor
        // arrives. current must be 0 to 2, or titles[current] throws.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (normalColor == null) {
                    try {
                        XmlResourceParser xrp = res.getXml(R.drawable.index_tab_title_selector);
                        normalColor = ColorStateList.createFromXml(res, xrp);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (TextView tv : titles) {
                    if (normalColor != null) {
                        tv.setTextColor(normalColor);
                    }
                    else {
                        tv.setTextColor(res.getColor(R.color.bmok_font_color));
                    }
                }
                // Set last so that, on the selected view, it overrides the normal colour set just
                // before.
                titles[current].setTextColor(res.getColor(R.color.white));
            }
        }, 300);
    }

}
