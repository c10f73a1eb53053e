/*
 * Shows a teacher's course list so the user can switch to another course from the player. onCreate
 * parses the teacher, and optionally the course now playing, from JSON intent extras and then
 * starts a pull-down refresh. That refresh leads to onPullDownToRefresh, then initData, then
 * getDataFromNet. The Volley listener stores the fetched list in mItems and posts a code to
 * mHandler, which ends the refresh and binds or updates the adapter. Tapping a course finishes any
 * live CoursePlayingActivityVtm, starts a new one with that course's JSON, and closes this list.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.TeacherCourseListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.TeacherItem;
import com.bridalia.app.v2.entity.response.ResponseSimpleCourseEntity;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v3.entity.FriendCourseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讲师的课程列表
 */
public class PlayingTeachersCourseActivity extends BaseSwipeActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Placeholder title set in initTitlebar; onCreate replaces it with the teacher's name once the
     * teacher is parsed.
     */
    private static final String CURR_TITLE = "他的课程";

    private ListView mListView;
    private TeacherCourseListAdapter mAdapter;
    /**
     * Replaced wholesale by each successful response rather than appended to; the handler reads it
     * when building or updating the adapter.
     */
    private List<FriendCourseItem> mItems;
    private TeacherItem teacher;
    private PullToRefreshListView mPullListView;

    /**
     * Course parsed from the COURSE_JSON extra; stays null when that extra is absent, which turns
     * off the "already playing" check in onItemClick.
     */
    private FriendCourseItem currPlayingCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_teacher_course);
        // Both extras are JSON strings parsed with the inherited gson instance; without a teacher
        // there is no teacher id for the request, so the screen closes.
        String teacherJson = getIntent().getStringExtra("TEACHER_JSON");
        if (TextUtils.isEmpty(teacherJson)) {
            showToast("讲师课程加载失败");
            finish();
        } else {
            teacher = gson.fromJson(teacherJson, TeacherItem.class);
            String courseJson = getIntent().getStringExtra("COURSE_JSON");
            if (!TextUtils.isEmpty(courseJson)) {
                currPlayingCourse = gson.fromJson(courseJson, FriendCourseItem.class);
            }
            // The title view and mPullListView used on the next lines are assigned in initTitlebar
            // and initComponent, so they must be set up before this point.
            super.init();
            titleTxtCenter.setText(teacher.getName() + "的课程");
            setLastUpdateTime();
            // Starts a refresh from code instead of waiting for a user gesture; this triggers
            // onPullDownToRefresh and so the first load.
            mPullListView.doPullRefreshing(true, 200);
        }
    }

    private void initData() {
        LogUtil.d("BaseActivity", "初始化数据");
        // Starts from an empty list; when offline only a toast is shown and no handler message is
        // posted.
        mItems = new ArrayList<FriendCourseItem>(0);
        if (NetworkUtil.isConnected(PlayingTeachersCourseActivity.this)) {
            // Passing 2 makes a successful response post message 2, which completes the refresh
            // and then binds the data through message 1.
            getDataFromNet(2);
        } else {
            showToast(getString(R.string.txt_network_error));
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_playing_teacher_course);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        initPullList();
    }

    /**
     * 初始化上拉下拉列表
     */
    private void initPullList() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.lv_playing_teacher_course);
        // Only pull-down refresh is used, which is why onPullUpToRefresh is empty.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setOnRefreshListener(this);
        mListView = mPullListView.getRefreshableView();
        // A zero height together with a null divider removes the separators between rows.
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setLastUpdateTime() {
        LogUtil.d("BaseActivity", "setLastUpdateTime called");
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    /**
     * Created during field initialisation on the main thread, so every message is handled on the
     * UI thread, where touching views is allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The first pass creates the adapter over mItems and the request queue; later
                // passes hand the new list to the adapter's notifyDataSetChanged(List) overload.
                case 1:
                    if (mAdapter == null) {
                        mAdapter = new TeacherCourseListAdapter(PlayingTeachersCourseActivity.this, mQueue,
                                mItems);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged(mItems);
                    }
                    break;
                // Ends both refresh indicators, stamps the update time, then queues message 1 so
                // the new data is bound.
                case 2:
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.onPullDownRefreshComplete();
                    setLastUpdateTime();
                    sendEmptyMessage(1);
                    break;
                // On failure the list keeps its previous rows and the last-updated label is not
                // changed.
                case 6:
                    showTopTip(true, "数据加载失败", true);
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.onPullDownRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * The what code is the message posted on success; the teacher id goes into the URL as the
     * userId query parameter.
     */
    private void getDataFromNet(final int what) {
        Map<String, Object> qparams = new HashMap<String, Object>();
        qparams.put("userId", this.teacher.getTeacher_id());
        String url = VolleyUtil.getAbsolutUrl("http://api.courses.example/v3/getTeacherCourse/", qparams);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    ResponseSimpleCourseEntity re = gson.fromJson(response,
                            ResponseSimpleCourseEntity.class);
                    if (re.isSuccess()) {
                        // Volley delivers responses on the main thread by default, so this
                        // assignment does not race with the handler.
                        mItems = re.getData().getList();
                        mHandler.sendEmptyMessage(what);
                    } else {
                        mHandler.sendEmptyMessage(6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
                    mHandler.sendEmptyMessage(6);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("BaseActivity", error.getMessage(), error);
                mHandler.sendEmptyMessage(6);
            }
        });
        mQueue.add(stringRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        FriendCourseItem item = (FriendCourseItem) mAdapter.getItem(position);
        // Checks run in order: the course already playing shows a tip; then a course with no
        // lessons shows a tip; then only a course_id other than -1 opens the player, and -1 is
        // ignored silently. For example, if course 12 is playing, tapping 12 shows the tip.
        if (currPlayingCourse != null && currPlayingCourse.getCourse_id() == item.getCourse_id()) {
            showTopTip(true, "当前课程正在学习中...", true);
        } else if (item.getLesson_count() < 1) {
            showTopTip(true, "该课程还在更新中哦，请耐心等待吧", true);
        } else if (item.getCourse_id() != -1) {
            // Finishes the existing player through its static instance, after setting
            // setDestory(true) on it, so only one player stays open once the new one starts.
            if (CoursePlayingActivityVtm.instance != null) {
                CoursePlayingActivityVtm.instance.setDestory(true);
                CoursePlayingActivityVtm.instance.finish();
            }
            Intent data = new Intent(PlayingTeachersCourseActivity.this, CoursePlayingActivityVtm.class);
            data.putExtra("COURSE_JSON", gson.toJson(item));
            startActivity(data);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                this.finish();
                break;
        }
    }
}
