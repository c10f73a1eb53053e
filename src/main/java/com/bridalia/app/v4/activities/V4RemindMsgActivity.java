/*
 * Shows the study-reminder push messages in a pull-to-refresh list. Opening the screen dismisses
 * push notification 1 and starts a pull-down refresh. The refresh listener calls requestData, and
 * the base class hands the reply to onRequestSuccess or onRequestFailed. A successful reply
 * replaces mItems and passes it to the adapter through initData. A static instance field points at
 * the open screen until finish clears it, and since paging is off, each refresh reloads the whole
 * list.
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
import com.bridalia.app.v4.adapter.V4RemindMsgAdapter;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.builder.XGPushBuilder;
import com.bridalia.app.v4.entity.V4MessageItem;
import com.bridalia.app.v4.http.response.V4ResMessage;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 功　　能: 学习提醒推送消息列表
 */
public class V4RemindMsgActivity extends BaseActivityV4 implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private static final String CURR_TITLE = "学习提醒";
    /**
     * Set in onCreate and reset to null in finish, so it is non-null only while this screen is
     * open and has not yet finished.
     */
    public static V4RemindMsgActivity instance;
    private List<V4MessageItem> mItems;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private V4RemindMsgAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_msg_remind);
        instance = this;
        super.init();
        // mPullListView is assigned only in initPullList, reached via initComponent, so it must be
        // set by the time this runs; forcing a refresh here loads the list without the user having
        // to pull.
        mPullListView.doPullRefreshing(true, 200);

        XGPushBuilder.getInstance().clearNotification(1);
    }

    @Override
    public void finish() {
        super.finish();
        instance = null;
    }

    private void initData() {
        // The adapter is built on the first successful load; later loads pass the fresh list to
        // the adapter's own notifyDataSetChanged(List) overload instead of creating a new adapter.
        if (mAdapter == null) {
            mAdapter = new V4RemindMsgAdapter(this, mItems);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged(mItems);
        }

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
        RequestParams params = new RequestParams("http://www.learnsite.example/v4/getMsgList/");
        // The body always sends "type"=2 whatever the argument is; the argument only goes to the
        // base request as its type, so a pull-down calls requestData(0) and still posts type=2.
        params.addBodyParameter("type", String.valueOf(2));
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        V4ResMessage reData = new Gson().fromJson(result, V4ResMessage.class);
        // When the server reports failure, the list keeps its old entries and the message is
        // shown; String.valueOf turns a null message into the text "null".
        if (reData.isSuccess()) {
            setLastUpdateTime();
            mItems = reData.getData().getList();
            initData();
        } else {
            showToast(String.valueOf(reData.getMessage()));
        }
        // Runs after both branches so the refresh header always closes once a reply arrives.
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

    private void initPullList() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.v4_lv_common);
        // Pull-up loading is off and hasMoreData is set to false below, so onPullUpToRefresh stays
        // empty and only pull-down refreshes fetch data.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setOnRefreshListener(this);

        mListView = mPullListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mPullListView.setHasMoreData(false);
    }
}
