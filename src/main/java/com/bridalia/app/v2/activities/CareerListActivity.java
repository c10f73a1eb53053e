/*
 * Shows a pull-to-refresh list of career courses fetched from a remote endpoint and cached through
 * a greenDAO-backed CareerDao. Startup posts message 4 to mHandler, which restores the last-update
 * label and calls initData. With fewer than 8 items and a connection, initData starts a pull-down
 * refresh whose callback runs getDataFromNet(2). Network callbacks never touch views directly:
 * they fill the shared mItems list and post codes to mHandler. There, 2 ends the refresh and
 * schedules 1 (bind or refresh the adapter) and a delayed 7 (write mItems to the database), and 6
 * reports failure.
 */
package com.bridalia.app.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bridalia.app.v2.adapter.CareerListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.dao.CareerDao;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.response.ResponseCareerEntity;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企业直通班
 */
public class CareerListActivity extends BaseSwipeActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
    //标题
    private final static String CURR_TITLE = "企业直通班";
    //下拉刷新ListView
    private PullToRefreshListView mPullListView;
    //下拉刷新控件里面的listview
    private ListView mListView;
    //数据源
    private List<CareerCourseItem> mItems;
    //列表适配器
    private CareerListAdapter mAdapter;
    //数据库管理类
    private GreenDAOManger daoManger;

    /**
     * Obtained from daoManger's session in onCreate; used only by message 7 to replace the stored
     * rows with mItems.
     */
    private CareerDao careerDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_career_list);

        // The DAO is ready before init runs and before message 4 is posted, so the delayed save in
        // message 7 always has a session to write to.
        daoManger = new GreenDAOManger(this);
        careerDao = daoManger.getDaoSession().getCareerDao();

        super.init();

        // Posting message 4 instead of calling initData directly defers the load to a later
        // main-loop turn, after onCreate has returned.
        mHandler.sendEmptyMessage(4);
    }

	/**
	 * 初始化数据
	 */
    private void initData() {
        LogUtil.d("BaseActivity", "初始化数据");
        // The list is created once and then reused; the adapter is built on this same instance, so
        // later refreshes must change it in place rather than replace it.
        if (mItems == null) {
            mItems = new ArrayList<CareerCourseItem>(0);
        }
        getDataFromDB();

        // Fewer than 8 rows counts as too few to show; with 8 or more the existing rows are bound
        // right away through message 1 and no request is made.
        if (mItems.size() < 8) {
            if (NetworkUtil.isConnected(this))
                mPullListView.doPullRefreshing(true, 50);
            else {
                // Offline, no request is made; the error layout stays up until tapped, and the tap
                // calls initData again from onClick.
                showTopTip(true, getString(R.string.txt_network_error), true);
                displayNetErrorLayout(true);
            }
        } else
            mHandler.sendEmptyMessage(1);

    }

	private void getDataFromDB() {

	}

    /**
     * 获取企业直通班数据
     *
     * @param what 请求成功时发送的消息代码
     */
    private void getDataFromNet(final int what) {

        //生成URL
        Map<String, Object> qparams = new HashMap<String, Object>();
        qparams.put("count", 0);
        String url = VolleyUtil.getAbsolutUrl("http://api.edu-app.example/v3/getCareerCourse/", qparams);

        // 新建一个请求
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    Gson gson = new Gson();
                    ResponseCareerEntity re = gson.fromJson(response, ResponseCareerEntity.class);
                    if (re.isSuccess()) {
                        // Copying the server list first means a missing list throws (an ArrayList
                        // built from null) before mItems is cleared, so a malformed reply keeps
                        // the old rows and falls into the catch, which posts 6.
                        List<CareerCourseItem> list = new ArrayList<CareerCourseItem>(re.getData().getList());
                        // Clearing and refilling keeps the instance the adapter already holds, so
                        // notifyDataSetChanged in message 1 shows the new rows.
                        mItems.clear();
                        mItems.addAll(list);
                        // The code comes from the caller; the pull-down refresh passes 2.
                        mHandler.sendEmptyMessage(what);
                    } else {
                        // A reply that parses but reports failure is handled like a network error:
                        // message 6 closes the refresh header and shows a tip.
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

        // add到全局队列中
        RequestManager.getRequestQueue().add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                finish();
                break;
            // Tapping the error layout hides it and repeats the startup check, so once the
            // connection is back a fresh refresh starts.
            case R.id.net_error_layout_index_teacher:
                displayNetErrorLayout(false);
                initData();
                break;
        }

    }

    @Override
    protected void initComponent() {
        initPullList();
        netErrorLayout = findViewById(R.id.net_error_layout_index_teacher);
        netErrorLayout.setOnClickListener(this);
    }

	/**
	 * 初始化下拉控件
	 */
    private void initPullList() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.lv_career_list);
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setOnRefreshListener(this);
        mListView = mPullListView.getRefreshableView();
        //去除ListView的分割线
        mListView.setDividerHeight(0);
        mListView.setDivider(null);

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is serialized with Gson and passed as the "CAREER_JSON" extra; if serialization
        // throws, a tip is shown and no detail screen opens.
        CareerCourseItem item = (CareerCourseItem) mAdapter.getItem(position);
        try {
            String careerJson = new Gson().toJson(item);
            Intent intent = new Intent(this, CareerDetailActivity.class);
            intent.putExtra("CAREER_JSON", careerJson);
            startActivity(intent);
        } catch (Exception e) {
            showTopTip(true, "企业直通班数据错误", true);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Offline, the refresh is closed at once so the header does not stay in its loading state.
        if (NetworkUtil.isConnected(this)) {
            getDataFromNet(2);
        } else {
            showTopTip(true, getString(R.string.txt_network_error), true);
            mPullListView.onPullDownRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * 从缓存取出时间
     */
    private void setLastUpdateTimeFromCache() {
        // The label is stored per activity under "v3_lastUpdateTime_" plus the simple class name,
        // e.g. "v3_lastUpdateTime_CareerListActivity"; an empty result means nothing was saved
        // yet, so the current time is shown and stored instead.
        String temp = (String) SharedPreferencesUtil.getParam(this, "v3_lastUpdateTime_" + getClass().getSimpleName(), "");
        LogUtil.d("BaseActivity", "cache time:" + temp);
        if (temp.isEmpty())
            setLastUpdateTime();
        else
            mPullListView.setLastUpdatedLabel(temp);
    }

    /**
     * 设置最后更新时间
     */
    private void setLastUpdateTime() {
        LogUtil.d("BaseActivity", "setLastUpdateTime called");
        // Called after each successful refresh and on the first launch; the text is saved under
        // the same key setLastUpdateTimeFromCache reads, so the next launch shows the time of the
        // last refresh.
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
        //保存到缓存
        SharedPreferencesUtil.setParam(this, "v3_lastUpdateTime_" + getClass().getSimpleName(), text);
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_career_list);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    setLastUpdateTimeFromCache();
                    initData();
                    break;
                case 2:
                    mPullListView.onPullDownRefreshComplete();
                    setLastUpdateTime();
                    // Binding goes through message 1, the same path used when enough rows are
                    // already present, so the adapter is created on the first load and only
                    // notified afterwards.
                    this.sendEmptyMessage(1);
                    //稍后保存到数据库
                    this.sendEmptyMessageDelayed(7, 400L);
                    break;

                case 6:
                    // On failure the refresh header closes and the list keeps showing its previous
                    // rows.
                    showTopTip(true, "数据加载失败", true);
                    mPullListView.onPullDownRefreshComplete();
                    break;
                case 1:
                    // The adapter is created on the first bind with mItems as its data; after that
                    // a change notification is enough because the list instance never changes.
                    if (mAdapter == null) {
                        mAdapter = new CareerListAdapter(CareerListActivity.this, mItems);
                        mListView.setAdapter(mAdapter);
                    } else mAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    LogUtil.d("BaseActivity", "保存到数据库,size:" + mItems.size());
                    careerDao.coverList(mItems);
                    break;
                default:
                    break;
            }
        }
    };
}
