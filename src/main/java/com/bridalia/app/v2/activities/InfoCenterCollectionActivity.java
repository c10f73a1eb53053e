/*
 * Shows the signed-in user's collected courses in a two-column pull-to-refresh grid, lets the user
 * switch into an edit mode, check items and delete them in one network call, and opens a course
 * when a cell is tapped outside edit mode. Control runs through mHandler messages: onCreate posts
 * 4, which leads to initData and a pull-down refresh, whose network result posts 2, which in turn
 * posts 1 to bind the grid and 7 to store the list. Deletion runs from the delete button through
 * deleteCheckedItems, a confirm dialog and batchDelCollection, and ends in message 407 or 408. The
 * shared state is mItems, checkedItems, isEditing and isDeleting, all read and written from these
 * callbacks and the handler.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.MyCourseGridAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.dao.MyCourseDao;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import com.bridalia.app.v2.entity.response.ResponseCollectionEntity;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: InfoCenterCollectionActivity
 * @Description: 我的收藏
 */
@SuppressLint("HandlerLeak")
public class InfoCenterCollectionActivity extends BaseSwipeActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<GridView> {

    /**
     * Title shown in the centre of the title bar by initTitlebar.
     */
    private static final String CURR_TITLE = "我的收藏";
    /**
     * While false, initData skips getDataFromDB, so mItems always starts empty and each load goes
     * to the network, or to the net-error layout when offline.
     */
    private static final boolean CACHE_ABLE = false;

    private View emptyTipLayout;
    private AccountInfo account;
    private PullToRefreshGridView mPullGridView;
    private GridView mGridView;
    private MyCourseGridAdapter mAdapter;
    /**
     * List backing the grid. getDataFromNet replaces it wholesale, a successful delete prunes it,
     * and the toggle listeners and removeChecked walk it.
     */
    private List<MyCourseItem> mItems;
    private boolean isEditing = false;
    /**
     * Set by batchDelCollection and cleared by both delete-outcome messages; while it is true the
     * delete button only shows a toast, so a second batch cannot start.
     */
    private boolean isDeleting = false;
    private View bottomBtnLayout;

    private Button delBtn;

    /**
     * Items that were checked when delete was pressed; message 407 removes exactly these from
     * mItems and from the DAO.
     */
    private List<MyCourseItem> checkedItems;
    private Dialog confirmDialog;
    private GreenDAOManger daoManger;
    private MyCourseDao myCourseDao;

    /**
     * Delete-outcome codes, kept apart from the small codes 1, 2, 4, 6 and 7 that the handler also
     * switches on.
     */
    private static final int WHAT_COLLECTION_SUCCESS    = 407;
    private static final int WHAT_COLLECTION_FAILED     = 408;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_center_collection);
        daoManger = new GreenDAOManger(this);
        // The DAO is ready before any message is posted, because messages 7 and 407 both write
        // through myCourseDao.
        myCourseDao = daoManger.getDaoSession().getMyCourseDao();
        super.init();
        account = AccountUtil.getLoginedAccount(this);
        // The user id and UUID are read by every query and request below, so without an account
        // the screen closes at once.
        if (account == null) {
            showToast("登录信息异常");
            finish();
        } else {
            // Message 4 runs setLastUpdateTimeFromCache and initData 50 ms later on the main loop,
            // not inside onCreate.
            mHandler.sendEmptyMessageDelayed(4, 50);
        }
    }

    /**
     *
     *         功能描述: 初始化数据
     */

    private void initData() {
        LogUtil.d("BaseActivity","初始化数据");
        // A fresh empty list is made on every call, including a retry from the net-error layout.
        mItems = new ArrayList<MyCourseItem>(0);
        LogUtil.d("BaseActivity","1从数据库中加载数据");
        if (CACHE_ABLE) {
            getDataFromDB();
        }
        // An empty list starts a pull-down refresh after a 200 ms delay, which calls
        // onPullDownToRefresh. When offline, the error layout is shown instead, and clicking it
        // calls initData again.
        if (mItems.size() == 0) {
            if (NetworkUtil.isConnected(this)) {
                mPullGridView.doPullRefreshing(true, 200);
            } else {
                displayNetErrorLayout(true);
            }
        } else {
            // A non-empty list, which can only come from the cache, is bound directly without a
            // network call.
            mHandler.sendEmptyMessage(1);
        }
    }
    /**
     * Every UI update, DB write and delete outcome funnels through this main-thread handler, keyed
     * by msg.what.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 6 is a failed fetch. It stops the spinner and shows the error layout, and
                // mItems keeps its previous contents.
                case 6:
                    showTopTip(true,"数据加载失败", true);
                    mPullGridView.onPullDownRefreshComplete();
                    displayNetErrorLayout(true);
                    break;
                // Code 1 creates the adapter on the first call with the current edit flag; later
                // calls hand it the new list. An empty list shows the empty tip and hides the edit
                // button. Otherwise each item gets a listener that toggles its check by course id.
                case 1:
                    if (mAdapter == null) {
                        mAdapter = new MyCourseGridAdapter(InfoCenterCollectionActivity.this, mItems, isEditing);
                        mGridView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged(mItems);
                    }
                    if (mItems.size() == 0) {
                        emptyTipLayout.setVisibility(View.VISIBLE);
                        titleTxtRight.setVisibility(View.INVISIBLE);
                    } else {
                        emptyTipLayout.setVisibility(View.GONE);
                        titleTxtRight.setVisibility(View.VISIBLE);
                        //数据返回后，给每一项加上点击监听
                        for( MyCourseItem temp : mItems){
                            temp.setOnClickListener(new CollectionChickListener(temp.getCourse_id()));
                        }
                    }
                    break;
                // Code 2 follows a successful fetch. It stops the spinner, stamps the time,
                // rebinds through code 1, and queues code 7 400 ms later so the DB write comes
                // after the rebinding.
                case 2:
                    mPullGridView.onPullDownRefreshComplete();
                    setLastUpdateTime();
                    sendEmptyMessage(1);
                    sendEmptyMessageDelayed(7,400);
                    break;
                case 7:
                    LogUtil.d("BaseActivity","保存到数据库,size:"+mItems.size());
                    // Stores mItems with type 3 and the user id, the same two values getDataFromDB
                    // filters on.
                    myCourseDao.coverList(mItems,3,account.getUser_id());
                    break;
                case 4:
                    setLastUpdateTimeFromCache();
                    initData();
                    break;
                // The parsed response's own success flag decides the outcome. On success the
                // checked items leave the list and the DB, edit mode ends and the grid redraws. On
                // failure the server message is shown, and edit mode and the checks stay as they
                // were.
                case WHAT_COLLECTION_SUCCESS:
                    isDeleting = false;
                    ResponseBaseEntity re = (ResponseBaseEntity) msg.obj;
                    if (re.isSuccess()) {
                        mItems.removeAll(checkedItems);
                        for( MyCourseItem temp : checkedItems){
                            myCourseDao.delete(temp);
                        }
                        showTopTip(false, "已删除", true);
                        setNormalState();
                        mAdapter.notifyDataSetChanged(mItems,isEditing);
                    } else {
                        showTopTip(true,re.getMessage(), true);
                    }
                    break;

                // Reached on a parse or network error; the list is left unchanged.
                case WHAT_COLLECTION_FAILED:
                    isDeleting = false;
                    showTopTip(true, "删除失败", true);
                    break;
            }
        }

    };

    /**
     *
     * @Description: 从数据库种读取数据
     */

    private void getDataFromDB() {
        LogUtil.d("BaseActivity","1.从数据库中加载数据");
        // Builds a where clause on course type 3 and the current user id, and replaces mItems with
        // the returned list.
        mItems = myCourseDao.queryRaw("where T."+"'COURSE_TYPE' = "+3+" and "+"T."
                +"'RELATION_ID' = "+account.getUser_id());
        LogUtil.d("BaseActivity","数据库中记录数:"+mItems.size());
    }


    /**
     *
     * @Description: 从网络上读取数据
     * @param what
     *            数据加载完成后发送的消息
     */
    private void getDataFromNet(final int what) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UUID", account.getUUID());
        params.put("userId", account.getUser_id());
        String url = VolleyUtil.getAbsolutUrl("https://api.courses.example/v2/getMyCollection",
                params);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            ResponseCollectionEntity re = gson.fromJson(response, ResponseCollectionEntity.class);
                            // A success response with a null list is thrown into the catch below,
                            // so it ends as message 6 instead of binding null.
                            if (re.isSuccess()) {
                                if (re.getData().getList() == null) {
                                    throw new NullPointerException("list");
                                }
                                // mItems is replaced before the message goes out, so the handler
                                // case for what (2, from onPullDownToRefresh) sees the new list.
                                mItems = re.getData().getList();
                                mHandler.sendEmptyMessage(what);
                            }else {
                                mHandler.sendEmptyMessage(6);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("BaseActivity","Json 解析失败,response:" + response);
                            mHandler.sendEmptyMessage(6);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.e("BaseActivity",error.getMessage(), error);
                        mHandler.sendEmptyMessage(6);
                    }
                });
        // If adding the request throws, the exception is only printed and no handler message
        // follows.
        try {
            RequestManager.getRequestQueue().add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titletxt_right_act:
                // There is nothing to toggle before the first bind has created the adapter.
                if (mAdapter == null) {
                    break;
                }
                // The right title text doubles as the mode flag. Showing the edit label means edit
                // mode is entered and all checks are cleared, so old selections don't carry over;
                // otherwise setNormalState leaves edit mode. Both branches then redraw the grid.
                if (titleTxtRight.getText().equals(getString(R.string.txt_edit))) {
                    isEditing = true;
                    titleTxtRight.setText(getString(R.string.txt_complete));
                    bottomBtnLayout.setVisibility(View.VISIBLE);
                    removeChecked();
                } else {
                    setNormalState();
                }
                mAdapter.notifyDataSetChanged(mItems, isEditing);
                break;
            case R.id.titlebtn_left_act:
                finish();
                break;
            case R.id.net_error_layout_info_center_collection:
                // Hides the error layout and retries the whole load.
                displayNetErrorLayout(false);
                initData();
                break;
            case R.id.collection_btn_delete:
                if (!isDeleting) {
                    deleteCheckedItems();
                } else {
                    showToast("正在删除，请稍后...");
                }
                break;
            default:
                break;
        }
    }
    /**
     *
     * 功能描述: 批量删除
     */
    private void batchDelCollection(String ids) {
        // Set before the request is queued; it is cleared only by handler codes 407 and 408.
        isDeleting = true;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UUID", account.getUUID());
        params.put("userId", account.getUser_id());
        // The comma-joined course id string built by deleteCheckedItems.
        params.put("courseId", ids);

        String url = VolleyUtil.getAbsolutUrl("https://api.courses.example/v2/delCollection/", params);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only a parse error maps to 408. A parsed response goes to 407 even
                            // when it reports failure, and the handler checks its flag.
                            ResponseBaseEntity re = gson.fromJson(response, ResponseBaseEntity.class);
                            Message msg = mHandler.obtainMessage();
                            msg.what = WHAT_COLLECTION_SUCCESS;
                            msg.obj = re;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("BaseActivity","Json 解析失败,response:" + response);
                            mHandler.sendEmptyMessage(WHAT_COLLECTION_FAILED);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.e("BaseActivity",error.getMessage(), error);
                        mHandler.sendEmptyMessage(WHAT_COLLECTION_FAILED);
                    }
                });
        mQueue.add(stringRequest);
    }

    /**
     * Leaves edit mode without redrawing; callers notify the adapter themselves. After the last
     * item is deleted, the empty tip appears and the edit button is hidden.
     */
    private void setNormalState() {
        isEditing = false;
        titleTxtRight.setText(getString(R.string.txt_edit));
        bottomBtnLayout.setVisibility(View.GONE);
        if (mItems.size() == 0) {
            emptyTipLayout.setVisibility(View.VISIBLE);
            titleTxtRight.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Clears the check flag on each item, so edit mode always starts with nothing selected.
     */
    private void removeChecked() {
        for (MyCourseItem item : mItems) {
            item.setChecked(false);
        }
    }

    /**
     * Collects the checked items in list order and joins their ids, for example ids 12 and 30 give
     * "12,30,".
     */
    private void deleteCheckedItems() {
        checkedItems = new ArrayList<MyCourseItem>();
        //拼接ids
        StringBuffer sb = new StringBuffer();
        for (MyCourseItem item : mItems) {
            if (item.isChecked()) {
                checkedItems.add(item);
                sb.append(item.getCourse_id());
                sb.append(",");
            }
        }
        // With nothing checked a tip is shown and no request is made; when offline the network
        // error tip is shown instead.
        if (checkedItems.size() == 0) {
            showTopTip(true,"请选择要删除的课程", true);
        } else {
            if (!NetworkUtil.isConnected(this)) {
                showTopTip(true,getString(R.string.txt_network_error), true);
            } else {
                String ids = sb.toString();
                // Drops the trailing comma, so "12,30," becomes "12,30". This branch runs only
                // when at least one item is checked, so there is always a comma to drop.
                ids = ids.substring(0,ids.length()-1);
                showConfirmDialog(ids);
            }
        }
    }

    /**
     * OK dismisses the dialog and then sends the batch delete; cancel only dismisses it.
     * confirmDialog is assigned before show, so it is set by the time either button can be
     * clicked.
     */
    private void showConfirmDialog(final String ids) {
        DialogParam param = new DialogParam(this, "你确定要删除吗？", false);
        param.setOkBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                batchDelCollection(ids);
            }
        });
        param.setCancelBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog = (Dialog) DialogUtil.createConfirmDialog(param);
        confirmDialog.show();
    }


    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_info_center_collection);
        titleBtnLeft = (ImageView) titlebarView
                .findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView
                .findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);

        titleBtnLeft.setOnClickListener(this);
        titleTxtRight = (TextView) titlebarView
                .findViewById(R.id.titletxt_right_act);
        // The initial edit label is the text onClick compares against to tell the two modes apart.
        titleTxtRight.setText(getString(R.string.txt_edit));
        titleTxtRight.setOnClickListener(this);
        LogUtil.d("BaseActivity","initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        // Each clickable view here routes to this activity's onClick, which dispatches by view id.
        netErrorLayout = findViewById(R.id.net_error_layout_info_center_collection);
        netErrorLayout.setOnClickListener(this);
        emptyTipLayout = findViewById(R.id.empty_tip_collection);
        bottomBtnLayout = findViewById(R.id.collection_btn_delete_layout);
        delBtn = (Button)findViewById(R.id.collection_btn_delete);
        delBtn.setOnClickListener(this);

        initPullGridView();
    }

    /**
     * @Description: 初始化PullGridView
     */

    private void initPullGridView() {
        mPullGridView = (PullToRefreshGridView) findViewById(R.id.gv_my_collection);
        // Only pull-down refresh is enabled, so onPullUpToRefresh is left empty.
        mPullGridView.setPullLoadEnabled(false);
        mPullGridView.setScrollLoadEnabled(false);
        mPullGridView.setOnRefreshListener(this);
        mGridView = mPullGridView.getRefreshableView();

        // Two columns that stretch to fill the width, with a transparent selector.
        mGridView.setNumColumns(2);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setSelector(R.color.transparent);
        mGridView.setOnItemClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setLastUpdateTimeFromCache() {
        // Reads the saved label. An empty value, as on the first run, stamps the current time and
        // stores it instead.
        String temp = (String) SharedPreferencesUtil.getParam(this,
                "lastUpdateTime_InfoCenterCollection", "");
        LogUtil.d("BaseActivity","cache time:"+temp);
        if (temp.isEmpty()) {
            setLastUpdateTime();
        } else {
            mPullGridView.setLastUpdatedLabel(temp);
        }
    }

    private void setLastUpdateTime() {
        LogUtil.d("BaseActivity","setLastUpdateTime called");
        // Formats the current time, shows it, and saves it under the same key so the next open can
        // show it.
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullGridView.setLastUpdatedLabel(text);
        SharedPreferencesUtil.setParam(this,
                "lastUpdateTime_InfoCenterCollection", text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In edit mode a tap here does nothing; selection goes through the per-item listeners.
        // Otherwise the item's id, name and image are copied into an ExcellentCourseItem and
        // passed as JSON under COURSE_JSON.
        if (!isEditing) {
            MyCourseItem item = (MyCourseItem) mAdapter.getItem(position);
            //将收藏项转换为ExcellentCourseItem
            ExcellentCourseItem courseItem = new ExcellentCourseItem();
            courseItem.setCourse_id(item.getCourse_id());
            courseItem.setCourse_name(item.getName());
            courseItem.setImg_url(item.getImg_url());
            // Items whose course id is -1 do not open a page.
            if (courseItem.getCourse_id() != -1) {
                String courseJson = gson.toJson(courseItem);
                //跳转新页面
                Intent intent = new Intent(this, CoursePlayingActivityVtm.class);
                intent.putExtra("COURSE_JSON",courseJson);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // When online, this fetches with code 2; when offline, it shows a toast and stops the
        // spinner at once.
        if (NetworkUtil.isConnected(this)) {
            getDataFromNet(2);
        } else {
            showToast(getString(R.string.txt_network_error));
            mPullGridView.onPullDownRefreshComplete();
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
    }

    /**
     * @ClassName: CollectionChickListener
     * @Description: 切换对应课程的选中状态
     *
     */

    private class CollectionChickListener implements View.OnClickListener {
        /**
         * Course id of the item this listener toggles.
         */
        private long id;

        public CollectionChickListener(long id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // Flips the check on the first item with a matching id. The break leaves any later
            // item with the same id untouched. The grid then redraws with the current edit flag.
            for (MyCourseItem temp : mItems) {
                if (temp.getCourse_id()==id) {
                    temp.setChecked(!temp.isChecked());
                    break;
                }
            }
            mAdapter.notifyDataSetChanged(mItems,isEditing);

        }
    }
}
