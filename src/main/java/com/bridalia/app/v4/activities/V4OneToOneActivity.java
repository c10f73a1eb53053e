/*
 * Shows a paged list of one-to-one detail entries for the coach id passed in the launching intent,
 * with a reply button that opens the reply screen for the same id. Pull-down clears the list and
 * reloads from page 1 as type 0, and loading more requests the current page as type 1. Each
 * successful response appends its entries and advances page. Whichever indicator started the
 * request is completed by type in both the success and failure callbacks. The static isNeedRefresh
 * flag makes the next onResume repeat the pull-down reload once.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v4.adapter.V4OneToOneDetailAdapter;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4OneVOneDetail;
import com.bridalia.app.v4.http.response.V4ResOneVOneDetail;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 一对一 详情
 */
public class V4OneToOneActivity extends BaseActivityV4
{
    private PullToRefreshListView                       mPullList;
    private ListView                                    mListView;
    private FrameLayout                                 fl_reply; //我要留言
    private V4OneToOneDetailAdapter                     v4AllLiveAdapter;
    private List<V4OneVOneDetail>                       datas = new ArrayList<>();//数据列表
    /**
     * Next page to request; starts at 1, is reset to 1 on pull-down and is incremented after each
     * successful load.
     */
    private int                                         page = 1;// 分页 页码
    private String                                      coach_id;// 教练id
    /**
     * When true, the next onResume clears it and triggers one pull-down refresh, so the list
     * reloads once on return.
     */
    public static boolean                               isNeedRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_to_one);
        coach_id = getIntent().getStringExtra("coach_id");
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isNeedRefresh) {
            isNeedRefresh = false;
            mPullList.doPullRefreshing(true,200);
        }
    }

    /**
     * 设置 刷新布局上次刷新时间
     */
    private void setLastUpdateTime() {
        LogUtil.d(TAG, "setLastUpdateTime called");
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullList.setLastUpdatedLabel(text);
    }

    @Override
    protected void requestData(int type) {
        RequestParams params = new RequestParams("https://www.learning.example/v4/getOneVOneDetail/");
        params.addBodyParameter("coach_id",coach_id);
        // The page is sent as a string form field alongside coach_id.
        params.addBodyParameter("page",""+page);
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        Gson gson = new Gson();
        V4ResOneVOneDetail reData = gson.fromJson(result, V4ResOneVOneDetail.class);
        if (reData.isSuccess()) {
            setLastUpdateTime();
            // Entries are appended rather than replaced, because pull-down already emptied datas
            // and reset page before its request.
            datas.addAll(reData.getData().getList());
            v4AllLiveAdapter.notifyDataSetChanged();
            page++;
        }
        // Type 0 came from pull-down and type 1 from loading more, so this completes the matching
        // indicator.
        if (type == 0) {
            mPullList.onPullDownRefreshComplete();
        } else {
            mPullList.onPullUpRefreshComplete();
        }
        //根据返回数据的多少 判断 是否需要启动上拉刷新
        if(reData.getData().getList().size()<10){
            mPullList.setHasMoreData(false);
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        if (type == 0) {
            mPullList.onPullDownRefreshComplete();
        } else {
            mPullList.onPullUpRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.fl_reply:
                // The reply screen receives coach_id under the key service_id.
                startActivity(new Intent(this, V4OneToOneReplyActivity.class).putExtra("service_id",coach_id));
                break;
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.common_titlebar);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText("详情");
        titlebarView.findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
    }

    @Override
    protected void initComponent(){
        mPullList = (PullToRefreshListView) findViewById(R.id.v4_lv_all_live);
        fl_reply = (FrameLayout) findViewById(R.id.fl_reply);
        //禁用 上拉刷新
        mPullList.setPullLoadEnabled(false);
        // Scroll loading stays on, and its next-page request arrives through onPullUpToRefresh
        // with type 1.
        mPullList.setScrollLoadEnabled(true);
        mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                setLastUpdateTime();
                // Clearing the data and resetting page to 1 before the request makes the response
                // rebuild the list from the first page.
                datas.clear();
                page = 1;
                requestData(0);
                mPullList.setHasMoreData(true);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(1);
            }
        });
        mListView = mPullList.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        v4AllLiveAdapter = new V4OneToOneDetailAdapter(this,datas);
        mListView.setAdapter(v4AllLiveAdapter);
        // No other code in this class requests data, so this programmatic refresh loads the first
        // page, after a 200 ms delay.
        mPullList.doPullRefreshing(true,200);
        fl_reply.setOnClickListener(this);
    }

}
