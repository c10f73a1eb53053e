/*
 * Shows the class-activity message list inside a pull-to-refresh list. Opening the screen starts a
 * pull-down refresh and clears a push notification. Each pull-down posts type 3 to the
 * message-list endpoint through the base class request path. A successful reply replaces the whole
 * item list and updates the adapter. Both the success and failure paths end the refresh animation,
 * so the spinner stops on every outcome.
 */
package com.bridalia.app.v4.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v4.adapter.V4ClassDynMsgAdapter;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.builder.XGPushBuilder;
import com.bridalia.app.v4.entity.V4MessageItem;
import com.bridalia.app.v4.http.response.V4ResMessage;

import java.util.List;

import org.xutils.http.RequestParams;

public class V4ClassDynMsgActivity extends BaseActivityV4 implements
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
    /**
     * Set in onCreate and cleared in finish, so a non-null value means the screen is open.
     */
    public static V4ClassDynMsgActivity instance;// as long as use ! null
    private static final String CURR_TITLE = "班级动态";
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    /**
     * Replaced as a whole on every successful load; items are never appended.
     */
    private List<V4MessageItem> mItems;
    private V4ClassDynMsgAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_msg_remind);
        instance = this;
        super.init();
        // Starts a pull-down refresh with a 200 ms delay so the list loads as soon as the screen
        // opens.
        mPullListView.doPullRefreshing(true, 200);
        XGPushBuilder.getInstance().clearNotification(2);
    }

    @Override
    public void finish() {
        super.finish();
        instance = null;
    }

    /**
     * The first load creates the adapter and attaches it; later loads give the existing adapter
     * the new list through its own notifyDataSetChanged overload.
     */
    private void initData() {
        if (mAdapter == null) {
            mAdapter = new V4ClassDynMsgAdapter(this, mItems);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged(mItems);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
        }
    }

    private void setLastUpdateTime() {
        LogUtil.d(TAG, "setLastUpdateTime called");
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    @Override
    protected void requestData(int type) {
        RequestParams params = new RequestParams("https://www.courseapp.example/v4/getMsgList/");
        // The server returns only class-activity messages for type 3.
        params.addBodyParameter("type", String.valueOf(3));// 3：班级动态
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        // Parsing is not wrapped in try/catch here, unlike the registration screen.
        V4ResMessage reData = new Gson().fromJson(result, V4ResMessage.class);
        if (reData.isSuccess()) {
            setLastUpdateTime();
            mItems = reData.getData().getList();
            initData();
        } else {
            showToast(String.valueOf(reData.getMessage()));
        }
        // Runs after both branches so a server-side failure also stops the refresh indicator.
        mPullListView.onPullDownRefreshComplete();
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) {
            ex.printStackTrace();
        }
        showToast("数据加载失败");
        mPullListView.onPullDownRefreshComplete();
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
        initPullList();
    }


    /**
     * Pull-up loading is off and setHasMoreData(false) marks the list as complete, so only
     * pull-down refresh fetches data; the divider is removed.
     */
    private void initPullList() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.v4_lv_common);
        mPullListView.setPullLoadEnabled(false);// pull up 上拉（加载更多）
        mPullListView.setScrollLoadEnabled(true);// 滚动到底自动加载更多
        mPullListView.setOnRefreshListener(this);
        mListView = mPullListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mPullListView.setHasMoreData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestData(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
}
