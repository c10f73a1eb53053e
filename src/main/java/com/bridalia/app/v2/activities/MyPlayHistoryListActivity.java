/*
 * Shows the play history stored on the device as a paged, pull-to-refresh list of MyCourse rows
 * whose COURSE_TYPE is 5, with the newest id first. onCreate sets up the DAO and posts message 4,
 * whose handler restores the cached last-update label and loads the first page. Pull-down resets
 * currPage to 1 and pull-up advances it. Both go through getDataFromDB, which replaces or extends
 * courseItems, refreshes the adapter and sets the list's has-more flag. The title-bar clear text
 * opens a confirm dialog that deletes every play-history row and reloads page one, and tapping a
 * row opens the player with that course as JSON.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.MyCareerListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.dao.MyCourseDao;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyPlayHistoryListActivity extends BaseSwipeActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
    private static final String CURR_TITLE = "播放记录";
    /**
     * Rows per database page; with 6, page 3 reads from offset 12.
     */
    private static final int PAGE_SIZE = 6;
    /**
     * One-based page number, from which getDataFromDB derives the SQL offset.
     */
    private int currPage = 1;
    private GreenDAOManger daoManger;
    private MyCareerListAdapter mAdapter;
    /**
     * Rows gathered across all loaded pages; the adapter is built on this same list instance, so
     * clearing or appending here changes what it shows.
     */
    private List<MyCourseItem> courseItems;
    private MyCourseDao myCourseDao;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private Dialog confirmDialog;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent from onCreate, so loading runs on the main thread after onCreate has
                // returned.
                case 4:
                    setLastUpdateTimeFromCache();    //从缓存里设置刷新时间
                    initData();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_career_list);
        daoManger = new GreenDAOManger(this);
        myCourseDao = daoManger.getDaoSession().getMyCourseDao();
        super.init();
        mHandler.sendEmptyMessage(4);
    }

    private void getDataFromDB() {
        LogUtil.d("Debug", "1.从数据库中加载浏览记录");
        int len = PAGE_SIZE;
        // For example, currPage 2 gives (2 - 1) * 6 = 6, which skips the six newest rows.
        int offset = (this.currPage - 1) * PAGE_SIZE;                    //当前记录偏移量
        LogUtil.d("Debug", "currPage:" + currPage + "        offset:" + offset);
        // Loads every matching row only to count it; the count drives the empty layout and the
        // has-more test below.
        long count = myCourseDao.queryRaw("where T.'COURSE_TYPE' = 5").size();
        LogUtil.d("Debug", "count:" + count);

        // Sorting by _id descending puts the latest inserted record first, and LIMIT/OFFSET takes
        // only the current page.
        List<MyCourseItem> addItems = myCourseDao.queryRaw("where T.'COURSE_TYPE' = 5 Order By T.'_id' DESC Limit " + len + " Offset " + offset);
        int addSize = addItems.size();
        LogUtil.d("Debug", "数据库中记录数:" + addSize);
        // On the first page the list is cleared, so a pull-down refresh replaces the rows instead
        // of appending. A short first page also turns scroll loading off.
        if (currPage == 1) {
            if (addSize < len)
                mPullListView.setScrollLoadEnabled(false);
            courseItems.clear();
        }
        courseItems.addAll(addItems);
        // With no history at all, the empty placeholder is shown and the clear button is hidden.
        if (count == 0) {
            ViewGroup parent = (ViewGroup) findViewById(R.id.main_layout);
            displayEmptyLayout(parent, R.drawable.empty_course, "没有播放记录");
            titleTxtRight.setVisibility(View.GONE);
        }
        // The adapter is created once; later loads only notify it with the same list.
        if (mAdapter == null) {
            mAdapter = new MyCareerListAdapter(this, courseItems);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged(courseItems);
        }

        //停止刷新动画
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
        //设置是否还能加载或刷新
        if (addSize > 0 && (courseItems.size() < count)) {
            mPullListView.setHasMoreData(true);
        } else {
            mPullListView.setHasMoreData(false);
        }
        setLastUpdateTime();        //设置更新时间
    }

    /**
     * 初始化数据
     */
    private void initData() {
        LogUtil.d("BaseActivity", "初始化数据");
        if (courseItems == null) {
            courseItems = new ArrayList<MyCourseItem>(0);
        }
        getDataFromDB();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                finish();
                break;
            case R.id.titletxt_right_act:
                showConfigDialog();
                break;
            default:
                break;
        }

    }


    /**
     * The dialog is built on the first tap and reused afterwards.
     */
    private void showConfigDialog() {
        if (confirmDialog != null) {
            confirmDialog.show();
        } else {
            DialogParam param = new DialogParam(this, getString(R.string.txt_clear_play_history), false);
            param.setOkBtnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();

                    // This deletes only play-history rows (COURSE_TYPE 5) and then reloads from
                    // the first page.
                    myCourseDao.deleteInTx(myCourseDao.queryRaw("where T.'COURSE_TYPE' = 5"));
                    showTopTip(false, "已清空", true);
                    // After deletion, the list restarts from page one; courseItems is cleared and
                    // count becomes 0, which shows the empty layout.
                    currPage = 1;
                    getDataFromDB();
                }
            });
            param.setCancelBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = DialogUtil.createConfirmDialog(param);
            confirmDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Dismisses a dialog left open when the activity stops; any exception is printed and
            // ignored.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initComponent() {
        initPullList();
    }

    /**
     * 初始化下滑列表
     **/
    private void initPullList() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.lv_career_list);
        // 滑动到底自动刷新时，不显示“上拉刷新”
        mPullListView.setPullLoadEnabled(false);
        // 支持滑动到底自动刷新
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setOnRefreshListener(this);
        mListView = mPullListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyCourseItem item = (MyCourseItem) mAdapter.getItem(position);
        ExcellentCourseItem courseItem = new ExcellentCourseItem();
        courseItem.setCourse_id(item.getCourse_id());
        courseItem.setCourse_name(item.getName());
        courseItem.setImg_url(item.getImg_url());
        // Rows with course id -1 are not opened.
        if (courseItem.getCourse_id() != -1) {
            String courseJson = new Gson().toJson(courseItem);
            Intent intent = new Intent(this, CoursePlayingActivityVtm.class);
            intent.putExtra("COURSE_JSON", courseJson);
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        currPage = 1;
        getDataFromDB();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before loading, so getDataFromDB appends the next slice.
        currPage++;
        getDataFromDB();
    }

    private void setLastUpdateTimeFromCache() {
        // The key is built from the class name so each screen keeps its own label. The empty
        // default means nothing is cached, so the current time is written instead.
        String temp = (String) SharedPreferencesUtil.getParam(this, "v3_lastUpdateTime_" + getClass().getSimpleName(), "");
        LogUtil.d("BaseActivity", "cache time:" + temp);
        if (temp.isEmpty()) {
            setLastUpdateTime();
        } else {
            mPullListView.setLastUpdatedLabel(temp);
        }
    }

    /**
     * 设置下拉刷新的最后刷新时间
     */
    private void setLastUpdateTime() {
        LogUtil.d("BaseActivity", "setLastUpdateTime called");
        // Shows the formatted current time and persists it under the same key read by
        // setLastUpdateTimeFromCache.
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
        SharedPreferencesUtil.setParam(this, "v3_lastUpdateTime_" + getClass().getSimpleName(), text);
    }


    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_career_list);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        // The right text reads "清空" and routes through onClick to the clear-history dialog.
        titleTxtCenter.setText(CURR_TITLE);
        titleTxtRight.setText("清空");
        titleTxtRight.setVisibility(View.VISIBLE);
        titleTxtRight.setOnClickListener(this);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

}
