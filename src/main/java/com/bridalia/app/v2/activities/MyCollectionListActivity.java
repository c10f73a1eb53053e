/*
 * Shows the logged-in user's paged list of collected items, opens an item's detail screen on tap,
 * and has an edit mode for checking items and deleting them in one batch. onCreate posts message 4
 * to mHandler, which restores the cached last-update label and calls initData. initData asks the
 * pull list to start a pull-down refresh, and the registered callback onPullDownToRefresh fetches
 * page 1 through getDataFromNet. Network callbacks fill mItems and post a message code back to
 * mHandler, which settles the refresh indicators and binds the adapter. Deletion builds an id
 * string from the checked items, asks for confirmation, sends one request and on success removes
 * the items locally before refreshing from page 1.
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
import android.widget.Button;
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
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import com.bridalia.app.v2.entity.response.ResponseMyCollectionEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.adapter.MyCollectionListAdapter;
import com.bridalia.app.v3.entity.CollectionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh listener, item click listener and, through onClick, click listener for
 * the title bar, the network-error layout and the delete button.
 */
public class MyCollectionListActivity extends BaseSwipeActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener {
    /**
     * When true the adapter renders check state, and a tap toggles an item's check mark instead of
     * opening its detail screen.
     */
    private boolean isEditing = false;
    /**
     * Set when a delete request is queued and cleared only by the success or failure message, so a
     * second tap on delete meanwhile just shows a toast.
     */
    private boolean isDeleting = false;
    private static final String CURR_TITLE = "我的收藏";
    /**
     * Message codes for the delete outcome, chosen to differ from the list codes 1, 2, 3, 4 and 6
     * that the handler also receives.
     */
    private static final int WHAT_COLLECTION_SUCCESS = 407;
    private static final int WHAT_COLLECTION_FAILED = 408;// 删除失败
    /**
     * Sent as pageSize in every list request and used by message 3 to decide whether another page
     * may exist.
     */
    private static final int PAGE_SIZE = 15;

    private AccountInfo account;
    private View bottomBtnLayout;
    private List<CollectionItem> mItems;
    /**
     * Rebuilt by each deleteCheckedItems call; its items leave mItems only after the server
     * reports success.
     */
    private List<CollectionItem> checkedItems;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private MyCollectionListAdapter mAdapter;
    private Dialog confirmDialog;
    private Button delBtn;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:// 下拉刷新成功
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.onPullDownRefreshComplete();
                    setLastUpdateTime();
                    // After a full reload more pages are assumed; message 1 then binds the new
                    // data.
                    mPullListView.setHasMoreData(true);
                    sendEmptyMessage(1);
                    break;
                case 3:// 上拉刷新更新mAdapter成功
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.onPullDownRefreshComplete();
                    // Example: after page 2 returns 15 new rows the list holds 30, and 30 % 15 ==
                    // 0 keeps loading on; if the page returns 7 rows, 22 is not a multiple and
                    // loading stops.
                    mAdapter.notifyDataSetChanged(mItems);
                    // 总数不是PAGE_SIZE的整数倍或本次没有新数据时，说明没有更多数据去获取了，要隐藏底部正在加载...视图
                    if (mItems.size() % PAGE_SIZE == 0 && addSize > 0)
                        mPullListView.setHasMoreData(true);
                    else {
                        mPullListView.setHasMoreData(false);
                    }
                    break;
                case 1:// 重新加载mAdapter
                    // An empty result still refreshes an existing adapter so stale rows disappear,
                    // then shows the empty placeholder.
                    if (mItems.size() == 0) {
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged(mItems);
                        isEmpty();
                    } else {
                        // Fewer than a full page means no second page, so scroll loading is
                        // switched off.
                        if (mItems.size() < PAGE_SIZE)
                            mPullListView.setScrollLoadEnabled(false);
                        titleTxtRight.setVisibility(View.VISIBLE);
                        // The adapter is created once, on the first non-empty result, with the
                        // current editing flag; later loads just pass it the list.
                        if (mAdapter == null) {
                            mAdapter = new MyCollectionListAdapter(MyCollectionListActivity.this, mItems, isEditing);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged(mItems);
                        }
                    }
                    break;
                case WHAT_COLLECTION_SUCCESS:
                    isDeleting = false;
                    // msg.obj carries the parsed delete response; the server's success flag is
                    // checked here, not in the network callback.
                    ResponseBaseEntity re = (ResponseBaseEntity) msg.obj;
                    if (re.isSuccess()) {
                        // Removes exactly the items gathered in deleteCheckedItems, only after the
                        // server confirms.
                        mItems.removeAll(checkedItems);
                        showTopTip(false, "已删除", true);
                        setNormalState();
                        mAdapter.notifyDataSetChanged(mItems, isEditing);
                        // A full reload from page 1 follows so that paging matches the server
                        // after rows were removed.
                        mPullListView.doPullRefreshing(true, 50);
                    } else {
                        showTopTip(true, re.getMessage(), true);
                    }
                    break;
                case WHAT_COLLECTION_FAILED:
                    isDeleting = false;
                    showTopTip(true, "删除失败", true);
                    break;

                case 4:// 从本地设置最后更新时间(此步骤之后调用initData()方法)
                    setLastUpdateTimeFromCache();
                    initData();
                    break;
                case 6:// 数据加载失败
                    showTopTip(true, "数据加载失败", true);
                    // Stops scroll loading after any failure and closes both refresh indicators.
                    mPullListView.setHasMoreData(false);
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.onPullDownRefreshComplete();
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        super.init();
        account = AccountUtil.getLoginedAccount(this);
        // Posting the startup step instead of calling it queues it until onCreate has returned.
        mHandler.sendEmptyMessage(4);
    }

    /**
     * 1-based page number sent with each list request: reset to 1 on pull-down, raised before a
     * pull-up, and lowered again if that pull-up fails.
     */
    private int currPage = 1;
    /**
     * Row count of the latest successful page; message 3 reads it to decide whether more data may
     * exist.
     */
    private int addSize = 0;
    private static final String URL = "https://api.learning.example/v3/getMyCollection/";// 我的收藏列表
    private void initData() {
        LogUtil.d("BaseActivity", "初始化数据");
        if (mItems == null) {
            mItems = new ArrayList<CollectionItem>(0);
        }
        // Fetches only when nothing is loaded; with data already present it just rebinds it via
        // message 1. Offline, it shows the error tip and the network-error layout.
        if (mItems.size() == 0) {
            if (NetworkUtil.isConnected(this)) {
                mPullListView.doPullRefreshing(true, 50);
            } else {
                showTopTip(true, getString(R.string.txt_network_error), true);
                displayNetErrorLayout(true);
            }
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * params: UUID: 用户唯一标识 userId: 用户id page: 第几页
     * pageSize: 一页的记录数
     */
    private void getDataFromNet(final int what) {
        Map<String, Object> qparams = new HashMap<String, Object>();
        qparams.put("userId", account.getUser_id());
        qparams.put("UUID", account.getUUID());
        // currPage is read when the URL is built, so the caller must have set it first.
        qparams.put("page", currPage);
        qparams.put("pageSize", PAGE_SIZE);
        String url = VolleyUtil.getAbsolutUrl(URL, qparams);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ResponseMyCollectionEntity re = gson.fromJson(response, ResponseMyCollectionEntity.class);
                    if (re.isSuccess()) {
                        List<CollectionItem> addList = re.getData().getList();
                        // addSize is stored before the message is posted; what doubles as the
                        // handler code, so 2 leads to case 2 and 3 to case 3.
                        addSize = addList.size();
                        // A pull-down replaces the list, so the old rows are cleared before page 1
                        // is added.
                        if (what == 2)// 下拉刷新
                            mItems.clear();
                        if (addSize > 0) {
                            mItems.addAll(addList);
                        }
                        mHandler.sendEmptyMessage(what);
                    } else {
                        // 通知adapter数据获取失败
                        if (what == 3) --currPage;
                        // Example: a pull-up raised currPage from 2 to 3; on failure it goes back
                        // to 2, so the next scroll asks for page 3 again.
                        mHandler.sendEmptyMessage(6);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or reading the data, not only bad JSON, takes
                    // the same failure path as a server error.
                    e.printStackTrace();
                    LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
                    // 通知adapter数据获取失败
                    if (what == 3) --currPage;
                    mHandler.sendEmptyMessage(6);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("BaseActivity", error.getMessage(), error);
                // 网络错误,更新adapter,显示返回数据出错
                if (what == 3) --currPage;
                mHandler.sendEmptyMessage(6);
            }
        });
        RequestManager.getRequestQueue().add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                finish();
                break;
            case R.id.titletxt_right_act:
                // The mode is read from the button's current label: the edit label enters edit
                // mode and clears all old check marks; any other label leaves it.
                if (titleTxtRight.getText().equals(getString(R.string.txt_edit))) {
                    isEditing = true;
                    titleTxtRight.setText(getString(R.string.txt_complete));
                    bottomBtnLayout.setVisibility(View.VISIBLE);
                    removeChecked();
                } else {
                    setNormalState();
                }
                // Re-renders every row with the new editing flag so the check marks appear or
                // vanish.
                mAdapter.notifyDataSetChanged(mItems, isEditing);
                break;
            case R.id.net_error_layout_index_collection:
                // Tapping the error layout hides it and retries the initial load.
                displayNetErrorLayout(false);
                initData();
                break;
            case R.id.collection_btn_delete:

                // Blocks a second delete while the first is still waiting for its result.
                if (isDeleting) {
                    showToast("正在删除，请稍后...");
                    break;
                }
                deleteCheckedItems();
                break;

            default:
                break;
        }

    }

    /**
     * 删除选中的收藏记录
     */
    private void deleteCheckedItems() {
        checkedItems = new ArrayList<CollectionItem>();
        StringBuffer sb = new StringBuffer();
        for (CollectionItem item : mItems) {
            if (item.isCheck()) {
                checkedItems.add(item);
                // Each checked item adds its type prefix and target id plus a comma. Example: a
                // type 2 item with id 15 and a type 4 item with id 8 give "0_15,1_8,".
                if (item.getType() == 4) {// 优课
                    sb.append("1_" + item.getTarget_id());
                } else {
                    sb.append("0_" + item.getTarget_id());
                }
                sb.append(",");
            }
        }
        // With nothing checked, or when offline, only a tip is shown and no dialog opens.
        if (checkedItems.size() == 0) {
            showTopTip(true, "请选择要删除的收藏", true);
        } else if (!NetworkUtil.isConnected(this)) {
            showTopTip(true, getString(R.string.txt_network_error), true);
        } else {
            // At least one entry was added in this branch, so the string ends with a comma, which
            // substring drops; "0_15,1_8," becomes "0_15,1_8".
            final String ids = sb.toString().substring(0, sb.toString().length() - 1);
            // 显示对话框是否确定删除
            showConfirmDialog(ids);
        }
    }

    /**
     * 显示确认删除对话框
     */
    private void showConfirmDialog(final String ids) {
        DialogParam param = new DialogParam(this, "你确定要删除吗？", false);
        param.setOkBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listeners reach the dialog through the field, which each call replaces with
                // the newly created dialog.
                confirmDialog.dismiss();
                // 提交网络请求并删除列表
                batchDelCollection(ids);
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

    /**
     * 设置为正常状态
     */
    private void setNormalState() {
        // Leaves edit mode and hides the delete bar; check flags on items stay as they are until
        // removeChecked runs on the next entry into edit mode.
        isEditing = false;
        titleTxtRight.setText(getString(R.string.txt_edit));
        bottomBtnLayout.setVisibility(View.GONE);
        if (mItems.size() == 0) {
            isEmpty();
        } else {
            titleTxtRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the edit button, since an empty list has nothing to edit, and shows the empty
     * placeholder inside main_layout.
     */
    private void isEmpty() {
        titleTxtRight.setVisibility(View.INVISIBLE);
        ViewGroup parent = (ViewGroup) findViewById(R.id.main_layout);
        displayEmptyLayout(parent, R.drawable.empty_collection, "没有收藏");
    }

    private static final String COLLECTION_URL = "https://api.learning.example/v3/delCollection/";// 删除我的收藏
    /**
     * 批量删除我的收藏
     * @param targetIds type_targetId格式，多个以逗号分隔
     */
    private void batchDelCollection(String targetIds) {
        // Set before the request is queued; the handler clears it in both the success and the
        // failure case.
        isDeleting = true;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UUID", account.getUUID());
        params.put("userId", account.getUser_id());
        params.put("targetIds", targetIds);

        String url = VolleyUtil.getAbsolutUrl(COLLECTION_URL, params);
        LogUtil.d("BaseActivity", "url:" + url);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    // Parsing happens here; a parse error is reported with the same failure code
                    // as a network error.
                    ResponseBaseEntity re = gson.fromJson(response, ResponseBaseEntity.class);
                    Message msg = mHandler.obtainMessage();
                    msg.what = WHAT_COLLECTION_SUCCESS;
                    msg.obj = re;
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
                    mHandler.sendEmptyMessage(WHAT_COLLECTION_FAILED);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("BaseActivity", error.getMessage(), error);
                mHandler.sendEmptyMessage(WHAT_COLLECTION_FAILED);
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * Clears the check mark of every loaded item so a new edit session starts with nothing
     * selected.
     */
    private void removeChecked() {
        for (CollectionItem item : mItems) {
            item.setCheck(false);
        }
    }

    /**
     * Binds the title views and registers this activity for the back and right buttons; the right
     * button starts with the edit label that onClick compares against.
     */
    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        String currTitle = CURR_TITLE;
        titleTxtCenter.setText(currTitle);
        titleBtnLeft.setOnClickListener(this);
        titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        titleTxtRight.setText(getString(R.string.txt_edit));
        titleTxtRight.setOnClickListener(this);
        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        // 下拉刷新列表
        initPullList();

        // The error layout and the delete button both send their clicks to onClick.
        netErrorLayout = findViewById(R.id.net_error_layout_index_collection);
        netErrorLayout.setOnClickListener(this);
        bottomBtnLayout = findViewById(R.id.collection_btn_delete_layout);
        delBtn = (Button) findViewById(R.id.collection_btn_delete);
        delBtn.setOnClickListener(this);
    }

    private void initPullList() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.lv_my_article_list);
        // The pull-up gesture is off; more pages load through scroll loading, which calls
        // onPullUpToRefresh.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setOnRefreshListener(this);
        mListView = mPullListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (NetworkUtil.isConnected(this)) {
            currPage = 1;
            getDataFromNet(2);
        } else {
            showTopTip(true, getString(R.string.txt_network_error), true);
            mPullListView.onPullDownRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (NetworkUtil.isConnected(this)) {
            currPage++;
            getDataFromNet(3);
        } else {
            showTopTip(true, getString(R.string.txt_network_error), true);
            mPullListView.onPullUpRefreshComplete();
        }
    }

    /**
     * The label is stored per activity under a key built from the class's simple name; an empty
     * value means none is stored yet, so the current time is stamped and saved.
     */
    private void setLastUpdateTimeFromCache() {
        String temp = (String) SharedPreferencesUtil.getParam(this, "v3_lastUpdateTime_"
                + getClass().getSimpleName(), "");
        LogUtil.d("BaseActivity", "cache time:" + temp);
        if (temp.isEmpty()) {
            setLastUpdateTime();
        } else {
            mPullListView.setLastUpdatedLabel(temp);
        }
    }

    private void setLastUpdateTime() {
        LogUtil.d("BaseActivity", "setLastUpdateTime called");
        // Formats the current time, shows it on the list header and saves it under the same key
        // used by setLastUpdateTimeFromCache.
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
        SharedPreferencesUtil.setParam(this, "v3_lastUpdateTime_" + getClass().getSimpleName(), text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item from the adapter is ignored.
        CollectionItem item = (CollectionItem) mAdapter.getItem(position);
        if (item != null) {
            // In edit mode a tap only flips the item's check mark and redraws the list.
            if (isEditing) {
                item.setCheck(!item.isCheck());
                mAdapter.notifyDataSetChanged(mItems, isEditing);
            } else {
                Intent detailIntent = null;
                // The item type picks the screen: types 1 to 3 pass the target id as the string
                // extra TARGET_ID, type 4 builds a course object sent as JSON, and any other type
                // leaves the intent null, which ends in a toast.
                switch (item.getType()) {
                    case 1:// 问吧
                        detailIntent = new Intent(this, AskDetailActivity.class);
                        detailIntent.putExtra("TARGET_ID", String.valueOf(item.getTarget_id()));
                        break;
                    case 2:// 文章
                        detailIntent = new Intent(this, ArtDetailActivity.class);
                        detailIntent.putExtra("TARGET_ID", String.valueOf(item.getTarget_id()));
                        break;
                    case 3:// 活动
                        detailIntent = new Intent(this, ActDetailActivity.class);
                        detailIntent.putExtra("TARGET_ID", String.valueOf(item.getTarget_id()));
                        break;
                    case 4:// 优课
                        ExcellentCourseItem course = new ExcellentCourseItem();
                        course.setCourse_id(item.getTarget_id());
                        course.setCourse_name(item.getTitle());
                        course.setImg_url(item.getImg_url());
                        detailIntent = new Intent(this, CoursePlayingActivityVtm.class);
                        detailIntent.putExtra("COURSE_JSON", new Gson().toJson(course));
                        break;
                }
                if (detailIntent != null) {
                    startActivity(detailIntent);
                } else {
                    showToast("无法进入,intent is null");
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
