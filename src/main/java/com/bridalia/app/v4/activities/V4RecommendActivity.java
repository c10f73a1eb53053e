/*
 * Shows recommended careers as a horizontal row of cards, optionally filtered by a direction id
 * passed in the intent. onCreate polls through mHandler until the card container has a measured
 * height, then requests the class list. onRequestSuccess parses the reply and initData rebuilds
 * the row: a spacer, one card per career sized to the screen and container, then a spacer. Tapping
 * a card's picture or name opens V4TaskMapActivity with that career. The "all" button clears the
 * filter and reloads, and a refresh reloads after a short delay.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.RefreshAbleBaseActivityV4;
import com.bridalia.app.v4.entity.V41Career;
import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.http.response.V4ResCareer;
import com.bridalia.app.v4.utils.V4Tools;
import com.bridalia.app.v4.widget.RecoHorizontalScrollView;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class V4RecommendActivity extends RefreshAbleBaseActivityV4 {
    private final static String CURR_TITLE = "推荐专业";
    /**
     * Set in onCreate and cleared in finish, so other code can reach the open screen through it
     * and sees null once this screen has finished.
     */
    public static V4RecommendActivity instance;
    private final static int WHAT_SCAN_VIEW_SIZE = 1;
    private TextView tvAll;
    private RecoHorizontalScrollView mScrollView;
    private LinearLayout mRecomLayout;
    private long currDirectionId = -1L;// 当前筛选的方向Id
    /**
     * Stays 0 until the handler reads a positive measured height; card heights are set from it.
     */
    private int layoutHeight = 0;
    private List<V41Career> mItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_v4_recommend);
        super.init();
        // A missing extra keeps -1, which requestData treats as "no filter".
        currDirectionId = getIntent().getLongExtra("DIRECTION_ID", -1L);
        // Starts the height polling; the first request is sent only after the container has been
        // laid out.
        mHandler.sendEmptyMessage(WHAT_SCAN_VIEW_SIZE);

    }

    private void initData() {
        int mScreenWidth = getScreenWidth();
        // The spacer is 50/750 of the screen width in integer maths; a 1080 px screen gives 54000
        // / 750 = 72 px, so each card is 1080 - 144 = 936 px wide.
        int mSpaceWidth = mScreenWidth * 50 / 750;
        int mItemWidth = mScreenWidth - mSpaceWidth * 2;

        // Clearing first lets a reload rebuild the row instead of adding to the old cards.
        mRecomLayout.removeAllViews();
        View spaceLeft = LayoutInflater.from(V4RecommendActivity.this)
                .inflate(R.layout.item_v4_recom_space, null);
        mRecomLayout.addView(spaceLeft);
        // Counts cards so that only the first keeps full height; every later card is drawn at 85%
        // height.
        int i = 0;
        for (V4Career career : mItems) {
            View child = LayoutInflater.from(V4RecommendActivity.this)
                    .inflate(R.layout.item_v4_course_recom, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = mItemWidth;
            // Every card gets the container's measured height, which is why the request waits for
            // a height above zero.
            lp.height = layoutHeight;
            child.setLayoutParams(lp);
            // The picture and the name each get their own listener holding the same career.
            child.findViewById(R.id.v4_recomm_pic).setOnClickListener(new RecommPicOnclickListener(career));
            ImageView imgCareer = (ImageView) child.findViewById(R.id.v4_img_career);
            x.image().bind(imgCareer, career.getImg_url(), V4Tools.careerImageOptions);
            TextView tv = (TextView) child.findViewById(R.id.v4_recomm_txt);
            tv.setText(String.valueOf(career.getCareer_name()));
            tv.setOnClickListener(new RecommTxtOnclickListener(career));
            if (i > 0) {
                child.setScaleY(0.85f);
            }
            mRecomLayout.addView(child);
            i++;
        }

        View spaceRight = LayoutInflater.from(V4RecommendActivity.this)
                .inflate(R.layout.item_v4_recom_space, null);
        mRecomLayout.addView(spaceRight);

        // The count is the number of careers, not counting the two spacers.
        mScrollView.setItemCount(mItems.size());
        // Puts the row back at its start after a rebuild.
        mScrollView.smoothScrollTo(0, 0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            case R.id.v4_tv_course_all:
                // Resetting to -1 makes requestData leave out the direction parameter, so the full
                // list is fetched.
                currDirectionId = -1L;
                requestData(0);
                break;

            default:
                break;
        }
    }

    @Override
    protected void requestData(int type) {
        RequestParams params = new RequestParams("http://www.course-app.example/v4/getClassList/");
        // Only a positive id is sent as the direction; zero or -1 asks for every class.
        if (currDirectionId > 0) {
            params.addBodyParameter("direction", String.valueOf(currDirectionId));
        }
        super.requestData(params, type);
    }

    @Override
    protected void onRefreshCalled() {
        // The animation starts at once and the request follows 300 ms later through the refresh
        // handler.
        startAnim();
        this.refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData(0);
            }
        }, 300);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        // 更新标题
        if (currDirectionId <= 0) {
            mRecomLayout.removeAllViews();// 全清空
            mScrollView.clearEachItemCenter();
            tvAll.setVisibility(View.INVISIBLE);
            titleTxtCenter.setText("全部专业");
        }
        try {
            // Any exception while parsing or reading the reply is caught below and reported as a
            // failed refresh.
            V4ResCareer reData = new Gson().fromJson(result, V4ResCareer.class);
            if (reData.isSuccess()) {
                // The new list replaces the old one outright; initData then builds the cards from
                // it.
                mItems = reData.getData().getList();
                initData();
                refreshSuccess();
            } else {
                refreshFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            refreshFailed();
        }
    }

    /**
     * The name and picture listeners are the same: each opens V4TaskMapActivity with its career
     * stored as the CAREER_OBJ extra.
     */
    private class RecommTxtOnclickListener implements View.OnClickListener {
        private V4Career career;

        public RecommTxtOnclickListener(V4Career career) {
            this.career = career;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(V4RecommendActivity.this, V4TaskMapActivity.class);
            intent.putExtra("CAREER_OBJ", career);
            startActivity(intent);
        }
    }

    private class RecommPicOnclickListener implements View.OnClickListener {
        private V4Career career;

        public RecommPicOnclickListener(V4Career career) {
            this.career = career;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(V4RecommendActivity.this, V4TaskMapActivity.class);
            intent.putExtra("CAREER_OBJ", career);
            startActivity(intent);

        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null)
            ex.printStackTrace();
        // 刷新失败。
        this.refreshFailed();
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView
                .findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView
                .findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");

    }

    @Override
    protected void initComponent() {
        mScrollView = (RecoHorizontalScrollView) findViewById(R.id.v4_hsv_recom);
        mRecomLayout = (LinearLayout) findViewById(R.id.v4_layout_recom_content);
        tvAll = (TextView) findViewById(R.id.v4_tv_course_all);
        tvAll.setOnClickListener(this);

        // Called after tvAll and the scroll views are found.
        super.initRefresh();
    }

    // 等布局高度测量出来后再请求数据
    private Handler mHandler = new Handler() {
        // Before layout getHeight returns 0, so the message checks again every 20 ms; once the
        // height is positive, pending checks are removed and exactly one request is sent.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SCAN_VIEW_SIZE:
                    layoutHeight = mRecomLayout.getHeight();
                    if (layoutHeight > 0) {
                        mHandler.removeMessages(WHAT_SCAN_VIEW_SIZE);
                        requestData(0);
                    } else {
                        mHandler.sendEmptyMessageDelayed(WHAT_SCAN_VIEW_SIZE, 20);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Cleared after the base finish so the static field no longer points at this closed
        // screen.
        instance = null;
    }
}
