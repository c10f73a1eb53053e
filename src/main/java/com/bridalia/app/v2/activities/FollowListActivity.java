/*
 * Shows the user's followed friends in a pull-to-refresh list and lets them pick up to three to
 * invite, returning the picks to the caller as JSON. Friend ids passed in the "ids" extra are
 * pre-checked the first time the list loads successfully. getMyRelationship fetches the list,
 * refills mItems in place and marks the pre-selected friends. Taps in onItemClick keep each
 * friend's checked flag and inviteList in step. invite() sets the result under "param" and
 * finishes; it runs from the title button, from the back key, or automatically once a third friend
 * is picked.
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

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.FriendsListAdapter;
import com.bridalia.app.v2.base.BaseActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseFriendsEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v3.entity.FriendItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:FollowListActivity.java
 *
 * @description: 邀请
 */
public class FollowListActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
    private static final String CURR_TITLE = "邀请回答";
    /**
     * Cap on inviteList, enforced in onItemClick when a friend is added; the auto-submit check
     * there uses the literal 3 rather than this constant.
     */
    private static final int MAX_INVITE_COUNT = 3;
    /**
     * Sent as the "type" query parameter of getMyRelationship; it is the only value this screen
     * requests.
     */
    private static final int TYPE_FOLLOW = 1;

    private PullToRefreshListView mPullListView;
    private ListView mListView;

    private FriendsListAdapter mAdapter;

    private List<FriendItem> mItems;

    private AccountInfo account;

    /**
     * Ids split from the "ids" extra. Stays null when the extra is absent and is set to null after
     * the first successful load, so pre-selection is applied at most once.
     */
    private String[] ids;  //邀请的好友的Id，意味着已经被选中，needDo--建议使用Map

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Friends currently checked. Its contents are serialized as the activity result in invite().
     */
    private List<FriendItem> inviteList;  //存放被邀请的好友对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_list);
        // The account's user id and UUID become query parameters of every relationship request.
        account = AccountUtil.getLoginedAccount(this);
        super.init();
        // Both this call and initData use mPullListView, which is assigned only in initPullList,
        // so they depend on that having run by this point.
        setLastUpdateTimeFromCache();
        initData();
        // Initial capacity 3 matches MAX_INVITE_COUNT.
        inviteList = new ArrayList<FriendItem>(3);
        try {
            // For example, "12,34" gives ["12","34"]. If the extra is missing, getStringExtra
            // returns null, split throws, and the empty catch leaves ids null.
            ids = getIntent().getStringExtra("ids").split(",");
        } catch (Exception e) {
        }
    }

    /**
     * 判断当前好友是否已经被选中
     *
     * @param user_id
     * @return
     */
    private boolean hasChecked(long user_id) {
        // Compares each id string with the decimal form of user_id. For example, with ids
        // ["12","","34"] and user_id 34, the empty entry is skipped and "34" matches, giving true.
        // The only caller checks that ids is non-null first.
        boolean isCheckd = false;
        for (String id : ids) {
            LogUtil.d("BaseActivity", user_id + "----->" + id);
            if (!TextUtils.isEmpty(id) && id.equals(String.valueOf(user_id))) {
                isCheckd = true;
                break;
            }
        }
        return isCheckd;
    }

    private void initData() {
        LogUtil.d("BaseActivity", "初始化数据");
        // Created once and afterwards only cleared and refilled, so the adapter built on this same
        // list sees every update.
        if (null == mItems) {
            mItems = new ArrayList<FriendItem>(0);
        }
        // Starts a refresh on the list when online; the data itself is requested in
        // onPullDownToRefresh. Offline, the error tip and error layout are shown instead.
        if (NetworkUtil.isConnected(this)) {
            mPullListView.doPullRefreshing(true, 50);
        } else {
            /** Top显示无网络连接信息 **/
            showTopTip(true, getString(R.string.txt_network_error), true);
            displayNetErrorLayout(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The left title button closes the screen without setting a result; the right title text
        // submits through invite().
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                finish();
                break;
            case R.id.titletxt_right_act:
                invite();
                break;
        }
    }

    private void invite() {
        // A result is set when no pre-selection is pending or something is picked. Opened with ids
        // and closed before any successful load with nothing picked, the activity finishes with no
        // result. After the first load ids is null, so even an empty selection returns "[]".
        if (ids == null || inviteList.size() > 0) {
            Intent data = new Intent();
            data.putExtra("param", gson.toJson(inviteList));
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void initTitlebar() {
        /** Titlebar **/
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        titleTxtRight.setVisibility(View.VISIBLE);
        titleTxtRight.setText("邀请");
        titleTxtRight.setOnClickListener(this);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        /** 网络异常提示布局 **/
        netErrorLayout = findViewById(R.id.net_error_layout_career_detail);
        netErrorLayout.setOnClickListener(this);

        /** 初始化视图控件 **/
        initPullList();
    }

    /**
     * 初始化拉list
     */
    private void initPullList() {
        /** 关联ListView控件 **/
        mPullListView = (PullToRefreshListView) findViewById(R.id.lv_friends_list);
        // Only pull-down refresh is used, which is why onPullUpToRefresh is empty.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setOnRefreshListener(this);
        mListView = mPullListView.getRefreshableView();  // 获取到具体的ListView对象
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        // Row taps toggle selection in onItemClick.
        mListView.setOnItemClickListener(this);
    }

    /**
     * 根据type获取我的关系信息
     *
     * @param type
     */
    private void getMyRelationship(int type) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
        params.addQueryStringParameter("UUID", account.getUUID());
        params.addQueryStringParameter("type", String.valueOf(type));
        HttpUtils http = new HttpUtils();
        // Response cache expiry of 1 * 60 * 1000 = 60,000 ms for this request.
        http.configCurrentHttpCacheExpiry(1 * 60 * 1000);   //设置缓存一分钟
        http.send(HttpRequest.HttpMethod.GET, "https://api.learnsite.example/v3/getMyRelationship/", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtil.d("BaseActivity", "正在连接...");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Stops before touching views once the activity is finishing.
                        if (isFinishing())
                            return;
                        LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
                        ResponseFriendsEntity re = null;
                        // A malformed body leaves re null, which falls through to the generic
                        // load-failure tip.
                        try {
                            re = new Gson().fromJson(responseInfo.result, ResponseFriendsEntity.class);
                        } catch (Exception e) {
                            LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                        }
                        if (null != re && re.isSuccess()) {
                            List<FriendItem> list = re.getData().getList();
                            // Clearing and refilling the same list keeps the adapter's reference
                            // valid; a null server list leaves the screen empty.
                            mItems.clear();
                            if (null != list) {
                                mItems.addAll(list);
                            }

                            // Runs only on the first successful load. Matching friends are checked
                            // and added to inviteList, so a later refresh does not add them again.
                            if(ids != null) {
                                for (FriendItem friend: mItems ) {
                                    if(hasChecked(friend.getUser_id())) { //如果在已选列表里，选中
                                        friend.setChecked(true);
                                        inviteList.add(friend);
                                    }
                                }
                                ids = null; // 预选只在首次加载时应用
                            }

                            // The adapter is created on the first success; later loads only notify
                            // it.
                            if (null == mAdapter) { // 第一次加载，创建适配器
                                mAdapter = new FriendsListAdapter(FollowListActivity.this, mItems);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            // The last-update label and its stored copy change only when data was
                            // loaded.
                            setLastUpdateTime();
                        } else if (null != re && !TextUtils.isEmpty(re.getMessage())) {
                            showTopTip(true, String.valueOf(re.getMessage()), true);
                        } else {
                            showTopTip(true, "数据加载失败", true);
                        }
                        // Ends the refresh indicator for the success, server-message and failure
                        // branches alike.
                        mPullListView.onPullDownRefreshComplete(); // 停止刷新
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showTopTip(true, "数据加载失败", true);
                        mPullListView.onPullDownRefreshComplete(); // 停止刷新
                    }
                });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Offline, the refresh is ended at once so the indicator does not keep spinning.
        if (NetworkUtil.isConnected(this)) {
            getMyRelationship(TYPE_FOLLOW);
        } else {
            showTopTip(true, getString(R.string.txt_network_error), true);
            mPullListView.onPullDownRefreshComplete(); // 停止刷新
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    private void setLastUpdateTimeFromCache() {
        // The key includes the class's simple name, so each screen keeps its own last-update text.
        String temp = (String) SharedPreferencesUtil.getParam(this, "v3_lastUpdateTime_"
                + getClass().getSimpleName(), "");
        LogUtil.d("BaseActivity", "cache time:" + temp);
        // An empty stored value means nothing was saved yet; the current time is then written and
        // shown.
        if (temp.isEmpty()) {
            setLastUpdateTime();
        } else {
            mPullListView.setLastUpdatedLabel(temp);
        }
    }

    private void setLastUpdateTime() {
        LogUtil.d("BaseActivity", "setLastUpdateTime called");
        // Formats the current time, shows it and stores it so the next launch can show it from
        // setLastUpdateTimeFromCache.
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
        SharedPreferencesUtil.setParam(this, "v3_lastUpdateTime_" + getClass().getSimpleName(), text);
    }


    @Override
    public void onBackPressed() {
        // Back behaves like the invite button, so the current picks are returned rather than
        // discarded.
        invite();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every friend added to inviteList is checked and unchecked ones are removed, so the count
     * equals the list size; onItemClick ignores the return value and uses only the toast.
     */
    private int getCheckCount() {
        int count = 0;
        for (FriendItem fi : inviteList) {
            if (fi.isChecked())
                count++;
        }
        showToast("已邀请【" + count + "】人");
        return count;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped friend: unchecking removes them from inviteList, checking adds them
        // unless the cap is reached.
        FriendItem friendItem = (FriendItem) mAdapter.getItem(position);
        if (null != friendItem) {
            if (friendItem.isChecked()) {
                inviteList.remove(friendItem);
                friendItem.setChecked(false);
            } else {
                // At three picks a fourth tap only shows the limit toast and returns before the
                // count toast.
                if (inviteList.size() >= MAX_INVITE_COUNT) {
                    showToast("最多只能邀请3位朋友来回答问题哦");
                    return;
                } else {
                    inviteList.add(friendItem);
                    friendItem.setChecked(true);
                }
            }
            mAdapter.notifyDataSetChanged();
            // For example, with two picked, tapping a third makes the size 3 and submits
            // immediately.
            if (inviteList.size() >= 3) {
                invite();
            }
        }
        // Shows the running count after every tap that was not refused by the cap.
        getCheckCount();
    }
}
