/*
 * Lists courses from the local play history in two-column rows. Each card shows the course name,
 * image, the chapter reached and the playback time point, in reverse of the order PlayHistoryDao
 * returns. When the history is empty, the screen shows an empty layout and fetches recommended
 * courses from the server to list below it. onResume reloads the history so the list reflects
 * playback done in the player. Tapping a history card opens CoursePlayingActivityVtm with that
 * course, and tapping a recommendation opens it through startActFinishCurr.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v3.TimeUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.db.PlayHistoryDao;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.http.response.V4ResCourseStore;
import com.bridalia.app.v4.utils.V4Tools;

import java.util.Collections;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class V4PlayHistoryActivity extends BaseActivityV4 {
    private static final String CURR_TITLE = "播放记录";

    private ScrollView mScrollView;
    private View noneLayout;
    private LinearLayout courseLayout;

    /**
     * History list read from the DAO, reversed in place before display and walked by initData.
     */
    private List<V4Course> mItems;
    private PlayHistoryDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_play_history);
        super.init();
        // Any exception while reading or drawing the history shows a message dialog instead of the
        // list.
        try {
            dao = new PlayHistoryDao();
            mItems = dao.getHistory();
            if (mItems.size() > 0) {
                noneLayout.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                Collections.reverse(mItems);
                initData();
            } else {
                mScrollView.setVisibility(View.GONE);
                noneLayout.setVisibility(View.VISIBLE);
                // Only the empty case asks the server; the recommendations are added to
                // courseLayout in onRequestSuccess.
                requestData(0);
            }
        } catch (Exception e) {
            showMsgDialog("数据加载失败");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // 更新数据
            mItems = dao.getHistory();
            if (mItems.size() > 0) {
                noneLayout.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                Collections.reverse(mItems);
                initData();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends one card per course to courseLayout without clearing it first, so each successful
     * response adds to the cards already there.
     */
    private void showEmptyInfo(List<V4Course> data) {
        for (V4Course item : data) {
            View child = LayoutInflater.from(this).inflate(R.layout.item_v4_course_store, null);
            View container = child.findViewById(R.id.v4_layout_course_item);
            container.setOnClickListener(new OnRecommClickListener(item));
            setValue(child, item.getCourse_name(), item.getStudent_count(), item.getImg_url(), false);
            courseLayout.addView(child);
        }
    }

    /**
     * Fills a recommendation card. isCareer selects the centered image options, but the only call
     * here passes false, so imageOptions is used.
     */
    private void setValue(View view, String name, int count, String url, boolean isCareer) {
        TextView txtName = (TextView) view.findViewById(R.id.v4_tv_name);
        TextView txtCount = (TextView) view.findViewById(R.id.v4_tv_count);
        ImageView img = (ImageView) view.findViewById(R.id.v4_img_course);
        txtName.setText(name);
        txtCount.setText(count + "人已学习");
        if (isCareer) {
            x.image().bind(img, VolleyUtil.encodeImageUrl(url), V4Tools.imageCenterOptions);
        } else {
            x.image().bind(img, VolleyUtil.encodeImageUrl(url), V4Tools.imageOptions);
        }
    }

    /**
     * Lays items out two per row. An odd position inflates a new row, fills its left slot and
     * hides the right one; the next even position fills that right slot in the row kept in mChild.
     * Example: three items give two rows, the first holding items 1 and 2, and the second holding
     * item 3 with its right slot still hidden.
     */
    private void initData() {
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.v4_layout_content);
        contentLayout.removeAllViews();
        int c = 1;
        View mChild = null;
        for (V4Course item : mItems) {
            if (c % 2 == 1) {
                View child = LayoutInflater.from(this).inflate(R.layout.item_v4_play_history_row, null);
                contentLayout.addView(child);
                mChild = child;
                View item2 = child.findViewById(R.id.v4_layout_item_2);
                // INVISIBLE rather than GONE keeps the slot's space, so a lone last item stays in
                // the left column.
                item2.setVisibility(View.INVISIBLE);
                View item1 = child.findViewById(R.id.v4_layout_item_1);
                item1.setOnClickListener(new OnCourseClickListener(item));
                TextView name = (TextView) item1.findViewById(R.id.v4_tv_name_1);
                ImageView img = (ImageView) item1.findViewById(R.id.v4_img_course_1);
                TextView lesson = (TextView) item1.findViewById(R.id.v4_tv_lesson_1);
                TextView time = (TextView) item1.findViewById(R.id.v4_tv_time_1);
                name.setText(item.getCourse_name() + "");
                x.image().bind(img, VolleyUtil.encodeImageUrl(item.getImg_url()), V4Tools.imageOptions);
                String index = "";
                // Pads single-digit indexes: 3 shows as 03, and 12 shows as 12.
                if (item.getVideoIndex() > 9) {
                    index = item.getVideoIndex() + "";
                } else {
                    index = "0" + item.getVideoIndex();
                }
                lesson.setText("看到" + index + "章节");
                time.setText(TimeUtil.millisToString(item.getTimePoint()));
            } else {
                if (mChild != null) {
                    View item2 = mChild.findViewById(R.id.v4_layout_item_2);
                    item2.setVisibility(View.VISIBLE);
                    item2.setOnClickListener(new OnCourseClickListener(item));
                    TextView name = (TextView) item2.findViewById(R.id.v4_tv_name_2);
                    ImageView img = (ImageView) item2.findViewById(R.id.v4_img_course_2);
                    TextView lesson = (TextView) item2.findViewById(R.id.v4_tv_lesson_2);
                    TextView time = (TextView) item2.findViewById(R.id.v4_tv_time_2);
                    name.setText(item.getCourse_name() + "");
                    x.image().bind(img, VolleyUtil.encodeImageUrl(item.getImg_url()), V4Tools.imageOptions);
                    String index = "";
                    if (item.getVideoIndex() > 9) {
                        index = item.getVideoIndex() + "";
                    } else {
                        index = "0" + item.getVideoIndex();
                    }
                    lesson.setText("看到" + index + "章节");
                    time.setText(TimeUtil.millisToString(item.getTimePoint()));
                }
            }
            c++;
        }
        // Returns the view to the top after each redraw.
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void requestData(int actionType) {
        // actionType does not change the request; the only call here passes 0.
        RequestParams params = new RequestParams("http://www.courses.example/v4/getExcellentRecom/");
        super.requestData(params, actionType);
    }

    @Override
    protected void onRequestSuccess(int actionType, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        V4ResCourseStore reData = new Gson().fromJson(result, V4ResCourseStore.class);
        try {
            // A non-success response shows the server's message, and an error while building the
            // cards shows a generic dialog.
            if (reData.isSuccess()) {
                showEmptyInfo(reData.getData().getList());
            } else {
                showMsgDialog(reData.getMessage());
            }
        } catch (Exception e) {
            showMsgDialog("课程库加载失败");
        }
    }

    @Override
    protected void onRequestFailed(int actionType, Throwable ex) {
        // Failure is only logged, so the empty layout stays without recommendations.
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        mScrollView = (ScrollView) findViewById(R.id.v4_sv_history);
        noneLayout = findViewById(R.id.v4_layout_none);
        courseLayout = (LinearLayout) findViewById(R.id.v4_layout_course_1);
    }

    /**
     * Opens the player for a history course and keeps this screen in the back stack, so onResume
     * refreshes the list when the user returns.
     */
    private class OnCourseClickListener implements View.OnClickListener {
        private V4Course course;

        public OnCourseClickListener(V4Course course) {
            this.course = course;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(V4PlayHistoryActivity.this, CoursePlayingActivityVtm.class);
            intent.putExtra("COURSE_OBJ", course);
            startActivity(intent);
        }
    }

    /**
     * Opens the player for a recommended course through the base class's startActFinishCurr
     * instead of startActivity.
     */
    private class OnRecommClickListener implements View.OnClickListener {
        private V4Course course;

        public OnRecommClickListener(V4Course course) {
            this.course = course;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(V4PlayHistoryActivity.this, CoursePlayingActivityVtm.class);
            intent.putExtra("COURSE_OBJ", course);
            startActFinishCurr(intent);
        }
    }
}
