/*
 * Shows a list of message entries returned by the message-count endpoint. initComponent wires the
 * pull-to-refresh list, binds SystemMessageAdapter to the datas list and starts a refresh. Each
 * pull-down calls requestData, and the base class routes the reply to onRequestSuccess, which
 * refills datas in place, or to onRequestFailed, which only stops the refresh. The title bar's
 * left button goes back.
 */
package com.bridalia.app.v4.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v4.adapter.SystemMessageAdapter;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4MessageItem;
import com.bridalia.app.v4.http.response.V4ResMessageCount;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class V4SystemMessageActivity extends BaseActivityV4 {


    private static final String CURR_TITLE = "消息";
    private PullToRefreshListView mPullList;
    private SystemMessageAdapter systemMessageAdapter;
    /**
     * 数据源 *
     */
    private List<V4MessageItem> datas = new ArrayList<V4MessageItem>();
    private ListView mListView;
    /**
     * Keeps the data from the last successful reply; only its list is read here.
     */
    private V4ResMessageCount.MsgCountData msgCountData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        super.init();
    }


    private void setLastUpdateTime() {
        LogUtil.d(TAG, "setLastUpdateTime called");
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullList.setLastUpdatedLabel(text);
    }

    @Override
    protected void requestData(int type) {
        RequestParams params = new RequestParams("http://www.learnsite.example/v4/getMsgCount/");
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        // The refresh header is closed and paging switched off before parsing, so both success and
        // server-failure replies end the refresh.
        mPullList.onPullDownRefreshComplete();
        mPullList.setHasMoreData(false);
        V4ResMessageCount reData = new Gson().fromJson(result, V4ResMessageCount.class);
        if (reData.isSuccess()) {
            setLastUpdateTime();
            msgCountData = reData.getData();
            // Clearing before addAll makes each reply replace the old entries: for example, 5 old
            // items and 3 new ones leave 3.
            datas.clear();
            datas.addAll(msgCountData.getList());
            systemMessageAdapter.notifyDataSetChanged();
        } else {
            showToast(String.valueOf(reData.getMessage()));
        }

    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) {
            ex.printStackTrace();
        }
        // The null check means a failure reported before initComponent has run does not throw;
        // failures show no message here, they only end the refresh.
        if (mPullList != null) {
            mPullList.onPullDownRefreshComplete();
            mPullList.setHasMoreData(false);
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
        mPullList = (PullToRefreshListView) findViewById(R.id.v4_lv_one_to_one);
        mPullList.setPullLoadEnabled(false);
        // Only pull-down fetches data: pull-up loading is off and the pull-up handler below is
        // empty.
        mPullList.setScrollLoadEnabled(true);
        mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        mListView = mPullList.getRefreshableView();
        mListView.setDividerHeight(8);
        mListView.setDivider(null);
        systemMessageAdapter = new SystemMessageAdapter(this, datas);
        mListView.setAdapter(systemMessageAdapter);

        // Called last so the adapter is already set when the first reply calls
        // notifyDataSetChanged.
        mPullList.doPullRefreshing(true, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
        }
    }
}
