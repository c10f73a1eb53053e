/*
 * Lists the logged-in user's questions and answers with pull-down refresh and scroll-to-load
 * paging from a remote endpoint, and opens a detail screen on tap. Startup posts message 4, which
 * restores the last-update label and runs initData; an empty list there starts a pull-down.
 * getDataFromNet fetches page currPage, merges it into mItems and posts the caller's code (2 for
 * pull-down, 3 for pull-up) to mHandler, or posts 6 on failure. currPage is shared between the
 * refresh callbacks and the response handlers, which step it back when a pull-up load fails.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseMyAskEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.adapter.MyAskListAdapter;
import com.bridalia.app.v3.entity.AskItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAskListActivity extends BaseSwipeActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener{
    private static final String CURR_TITLE = "我的问答";
    private AccountInfo account;

    /**
     * Filled by the network callback and handed to the adapter. A pull-down replaces its contents,
     * and a pull-up appends to them.
     */
    private List<AskItem> mItems;
    private MyAskListAdapter mAdapter;
    private ListView mListView;
    private PullToRefreshListView mPullListView;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 1: //初始化完成
                    if (mItems.size() == 0) {
                        isEmpty();
                    } else {
                        // Scroll loading starts on, but it is turned off when the first page is
                        // short, e.g. 12 items is below 15.
                        if (mItems.size() < PAGE_SIZE) {
                            mPullListView.setScrollLoadEnabled(false);
                        }
                        if (mAdapter == null) {
                            // The adapter also takes the account's nickname and avatar, so account
                            // must be loaded before the first render; onCreate sets it before
                            // posting 4.
                            mAdapter = new MyAskListAdapter(MyAskListActivity.this, mItems
                            ,account.getNickname(),account.getAvatar());
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged(mItems);
                        }
                    }
                    break;
                case 2: //主动刷新页面
                    mPullListView.onPullDownRefreshComplete();
                    setLastUpdateTime();
                    mPullListView.setHasMoreData(true);
                    mHandler.sendEmptyMessage(1);
                    break;
                case 3: //上拉加载更多
                    // Both animations are ended because this code follows a pull-up, and a
                    // pull-down may also be showing.
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.onPullDownRefreshComplete();
                    // Assumes the adapter already exists, which holds once page 1 has been
                    // rendered by message 1.
                    mAdapter.notifyDataSetChanged(mItems); //刷新数据时候显示新数据
                    // More pages are assumed only if the list holds whole pages and the last page
                    // was non-empty. For example, 30 items after a page of 15 keeps loading on; a
                    // last page of 7 gives 37 items, and an empty page gives addSize 0, and either
                    // one stops it.
                    if (mItems.size() % PAGE_SIZE == 0 && addSize > 0) {
                        mPullListView.setHasMoreData(true);
                    } else {
                        mPullListView.setHasMoreData(false);
                    }
                    break;
                case 4: //加载缓存信息
                    setLastUpdateTimeFromCache();
                    initData();
                    break;
                case 6:
                    showTopTip(true, "数据加载失败", true);
                    // Both animations are ended because a failure can follow either a pull-down or
                    // a pull-up.
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One-based page index for the request; pull-down sets it to 1 and pull-up increments it
     * first.
     */
    private int currPage = 1;
    private static final int PAGE_SIZE = 15;
    /**
     * Count of items in the last page received, used by message 3 to detect the end of the data.
     */
    private int addSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ask);
        super.init();

        account = AccountUtil.getLoginedAccount(this);
        // Defers startup loading to the message queue so it runs after onCreate has returned.
        mHandler.sendEmptyMessage(4);
    }

    /**
     * Shows the empty-state picture and text under main_layout when the user has no questions.
     */
    private void isEmpty(){
        ViewGroup parent = (ViewGroup) findViewById(R.id.main_layout);
        int ivPic = R.drawable.empty_ask;
        String text = "没有问答";
        displayEmptyLayout(parent, ivPic, text);
    }

    private void initData() {
        LogUtil.d("BaseActivity", "初始化数据");

        // Created only once, so a retry through the error view reuses the same list object the
        // adapter holds.
        if (mItems == null){
            mItems = new ArrayList<AskItem>(0);
        }

        getDataFromDB();

        // With no items and a connection, the pull-down animation starts and triggers
        // onPullDownToRefresh for page 1. Without a connection, the error view is shown, and
        // clicking it calls initData again.
        if (mItems.size() == 0) {
            if (NetworkUtil.isConnected(this)) {
                //有网络就自动下拉到刷新界面
                mPullListView.doPullRefreshing(true, 50);
            } else { //显示网络异常呈现界面
                showTopTip(true, getString(R.string.txt_network_error), true);
                displayNetErrorLayout(true);
            }
        } else { //直接加载显示列表
            mHandler.sendEmptyMessage(1);
        }
    }

    private void getDataFromDB(){
    }

    /**
     * Builds the query from the account's user id, UUID, currPage and PAGE_SIZE. On success it
     * posts back the same code it was given.
     */
    private void getDataFromNet(final int what) {
        Map<String, Object> qparams = new HashMap<String, Object>();
        qparams.put("userId", account.getUser_id());
        qparams.put("UUID", account.getUUID());
        qparams.put("page", currPage);
        qparams.put("pageSize", PAGE_SIZE);
        String url = VolleyUtil.getAbsolutUrl("https://api.eduapp.example/v3/getMyAsk/", qparams);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ResponseMyAskEntity re = gson.fromJson(response, ResponseMyAskEntity.class);
                            if (re.isSuccess()) {
                                List<AskItem> addList = re.getData().getList();
                                addSize = addList.size();
                                // An empty page changes nothing, and a non-empty pull-down clears
                                // the old items first so page 1 replaces them.
                                if (addSize > 0) {// 如果请求数据多于0条就合并数据，否则直接过
                                    if (what == 2) {//进行下拉刷新
                                        mItems.clear();
                                    }
                                    mItems.addAll(addList);
                                }
                                mHandler.sendEmptyMessage(what);
                            }else{
                                // A failed pull-up undoes its page increment, e.g. a failed
                                // request for page 3 sets currPage back to 2 so the next pull-up
                                // asks for page 3 again. A pull-down needs no undo because it
                                // always resets to 1.
                                if (what == 3) --currPage;
                                mHandler.sendEmptyMessage(6);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
                            if (what == 3) --currPage;
                            mHandler.sendEmptyMessage(6);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("BaseActivity", error.getMessage(), error);
                // The same rollback applies when the request fails at the network level.
                if (what == 3) --currPage;
                mHandler.sendEmptyMessage(6);
            }
        }
        );
        RequestManager.getRequestQueue().add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.net_error_layout_index_teacher:
                displayNetErrorLayout(false);
                initData();
                break;
            case R.id.titlebtn_left_act:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        initPullList();

        netErrorLayout = findViewById(R.id.net_error_layout_index_teacher);
        netErrorLayout.setOnClickListener(this);

    }

    private void initPullList(){
        mPullListView = (PullToRefreshListView) findViewById(R.id.lv_my_aaa);
        mPullListView.setPullLoadEnabled(false);
        // Scroll loading is on here, so reaching the bottom of the list triggers
        // onPullUpToRefresh; message 1 turns it off for a short first page.
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setOnRefreshListener(this);
        mListView = mPullListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { //第一页
        if (NetworkUtil.isConnected(this)){
            currPage = 1;
            getDataFromNet(2);
        }else{
            showTopTip(true, getString(R.string.txt_network_error), true);
            mPullListView.onPullDownRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (NetworkUtil.isConnected(this)){
            // The page number advances before the request is sent; the failure paths in
            // getDataFromNet step it back.
            ++currPage;
            getDataFromNet(3);
        }else{
            showTopTip(true, getString(R.string.txt_network_error), true);
            mPullListView.onPullUpRefreshComplete();
        }
    }

    private void setLastUpdateTimeFromCache() {
        // Reads the time saved under a per-class key. An empty value means none has been saved, so
        // the current time is stored and shown instead.
        String temp = (String) SharedPreferencesUtil.getParam(this, "v3_lastUpdateTime_"+getClass().getSimpleName(),"");
        LogUtil.d("BaseActivity", "cache time:"+temp);
        if (temp.isEmpty()) {
            setLastUpdateTime();
        } else {
            mPullListView.setLastUpdatedLabel(temp);
        }
    }

    private void setLastUpdateTime() {
        LogUtil.d("BaseActivity", "setLastUpdateTime called");
        // Formats the current time, shows it on the pull header and saves it under the key that is
        // read at startup.
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
        SharedPreferencesUtil.setParam(this, "v3_lastUpdateTime_"+getClass().getSimpleName(), text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the tapped position opens the ask detail screen with its id as a
        // string under TARGET_ID; a null item is ignored.
        AskItem item = (AskItem) mAdapter.getItem(position);
        if (item != null){
            Intent detailIntent = new Intent(this, AskDetailActivity.class);
            detailIntent.putExtra("TARGET_ID", String.valueOf(item.getAsk_id()));
            startActivity(detailIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
