/*
 * Shows the logged-in user's collected courses in a pull-to-refresh list and lets them delete
 * several at once. Loads and deletes both go through the base class's requestData(params, type),
 * and the base class answers in onRequestSuccess or onRequestFailed with the same type code.
 * mItems is shared with the adapter, and each item carries its own checked flag. The title bar's
 * right button turns on editing mode, where taps toggle checks and the bottom bar selects all or
 * deletes. Outside editing mode, a tap opens the course player.
 */
package com.bridalia.app.v4.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.adapter.V4CollectionAdapter;
import com.bridalia.app.v4.base.RefreshAbleBaseActivityV4;
import com.bridalia.app.v4.entity.V4Collection;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.http.response.V4ResCollection;
import com.bridalia.app.v4.utils.V4AccountUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 我的收藏
 *
 */
public class V4MyCollectionActivity extends RefreshAbleBaseActivityV4 implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener{

    /**
     * Created on the first successful load; after that it is only re-notified with the current
     * list and editing flag.
     */
    private V4CollectionAdapter mAdapter;

    private static final String CURR_TITLE = "收藏";

    /**
     * Decides whether a row tap toggles its check or opens the course, and whether the adapter
     * draws rows in edit style.
     */
    private boolean isEditing = false;



    /**
     * Stays null until the first successful load, so the handlers that walk it rely on a load
     * having finished.
     */
    private List<V4Collection> mItems;

    private PullToRefreshListView mPullListView;
    private ListView mListView;

    private View bottomLayout;//底部有，正在编辑状态时即会出现

    private TextView tvCheck;
    private TextView tvDel;

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private Dialog confirmDialog;

    private TextView tvEmpty;


    /**
     * Type codes passed through the base request call so each response can be told apart from the
     * other.
     */
    private static final int REQUEST_TYPE_LOAD = 0;
    private static final int REQUEST_TYPE_DEL = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_collection);

        // Without a logged-in account the screen stops here, so no views are set up and no request
        // is sent.
        mAccount = V4AccountUtil.getLoginedAccount(this);
        if (mAccount == null) {
            startLoginForAuthorization("请先登录", true);
            return;
        }

        super.init();

        // Issued only after super.init(), because the response handling writes into the list,
        // empty-text and title views.
        requestData(REQUEST_TYPE_LOAD);

        setLastUpdateTimeFromCache();
    }


    /**
     * Replaces mItems with the freshly loaded list, ends the pull-down indicator and shows the
     * empty text when the list has no items.
     */
    private void initData(List<V4Collection> list) {
        LogUtil.d(TAG, "初始化数据");
        mItems = list;

        if (mAdapter == null) {
            mAdapter = new V4CollectionAdapter(this, mItems, isEditing);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged(mItems, isEditing);
        }
        mPullListView.onPullDownRefreshComplete();//异步加载数据完成后设置状态
        setLastUpdateTime();

        if (mItems.size() == 0 ) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the cached label from the previous refresh; if no label was cached yet, it stamps and
     * stores the current time instead.
     */
    private void setLastUpdateTimeFromCache() {
        String temp =  (String) SharedPreferencesUtil.getParam(this, "lastUpdateTime_MyCollection" , "");
        LogUtil.d(TAG, "cache time:" + temp);
        if (temp.isEmpty()) {
            setLastUpdateTime();
        } else {
            mPullListView.setLastUpdatedLabel(temp);
        }

    }
    /**
     * Formats the current time for the refresh header and saves it under the same key the cache
     * reader uses.
     */
    private void setLastUpdateTime() {
        LogUtil.d(TAG, "setLastUpdateTime called");
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
        SharedPreferencesUtil.setParam(this, "lastUpdateTime_MyCollection", text);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            case R.id.titlebtn_right_act:
                // Before the first successful load there is no list, so editing mode cannot be
                // entered.
                if (mAdapter == null) {
                    break;
                }
                titleBtnRight.setVisibility(View.GONE);
                titleTxtRight.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                isEditing = true;
                mAdapter.notifyDataSetChanged(mItems, isEditing);
                break;
            case R.id.titletxt_right_act:
                setNormalState();
                break;
            case R.id.v4_tv_check_all:
                checkAll();
                break;
            case R.id.v4_tv_del:
                // Builds the id string here only to check that something is selected; the delete
                // request builds it again after confirmation.
                String ids = getCheckedIds();
                if (TextUtils.isEmpty(ids)) {
                    showToast("请选择要删除的课程");
                } else {
                    showConfirmDialog();
                }
                break;
        }
    }


    /**
     * Sends the delete request only after the user confirms.
     */
    private void showConfirmDialog() {
        DialogParam param = new DialogParam(this, "你确定要删除吗？", false);

        param.setTitle("你确定要删除这些收藏吗？");
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before the request starts, so a slow response never leaves it
                // open.
                confirmDialog.dismiss();
                requestData(REQUEST_TYPE_DEL);
            }
        });

        param.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmDialog = DialogUtil.createDeleteDialog(param, null);
        confirmDialog.show();
    }

    private void setNormalState() {
        // Clears every check so no stale selection shows up again the next time editing starts.
        removeChecked();
        titleBtnRight.setVisibility(View.VISIBLE);
        titleTxtRight.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        isEditing = false;
        mAdapter.notifyDataSetChanged(mItems, isEditing);

        tvCheck.setText("全选");
        tvDel.setText("删除（0）");
    }

    private void checkAll() {
        // Uses the button's own label as the state: while it reads select-all, every item gets
        // checked and the label flips to cancel; otherwise every item gets unchecked.
        if ("全选".equals(String.valueOf(tvCheck.getText()))) {//全选
            for (V4Collection item : mItems) {
                item.setChecked(true);
            }
            tvCheck.setText("取消全选");
        } else {
            for (V4Collection item : mItems) {
                item.setChecked(false);
            }
            tvCheck.setText("全选");
        }
        // Redraws the rows and refreshes the delete button's count, e.g. "删除（5）" when all five
        // items are checked.
        mAdapter.notifyDataSetChanged(mItems, isEditing);
        tvDel.setText("删除（" + getCheckedCount() + "）");
    }


    @Override
    protected void requestData(int type) {
        if (type == REQUEST_TYPE_LOAD) {
            RequestParams params = new RequestParams("http://www.courses.example/v4/getMyCollection/");

            super.requestData(params, type);
        } else if (type == REQUEST_TYPE_DEL) {

            // Checked again because a delete can be reached without going through the button's
            // empty check.
            String ids = getCheckedIds();
            if (TextUtils.isEmpty(ids)) {
                showToast("请选择要删除的课程");
            } else {


            RequestParams params = new RequestParams("http://www.courses.example/v4/delCollection/");
            // The server receives course ids rather than list positions, joined by commas as built
            // in getCheckedIds.
            params.addBodyParameter("courseIds", ids);

            super.requestData(params, type);
            }
        }

    }

    @Override
    protected void onRefreshCalled() {
        // The 300 ms delay lets the start animation show before the load is issued.
        startAnim();
        //此处可做网络加载，请求完成后调用refreashSuccess()或者refresgFailed()完成刷新
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData(REQUEST_TYPE_LOAD);
            }
        }, 300);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);

        if (type == REQUEST_TYPE_LOAD) {
            try {
                V4ResCollection reData = new Gson().fromJson(result, V4ResCollection.class);
                if (reData.isSuccess()) {
                    // A reload replaces the list, so editing mode is left by hand here. This
                    // mirrors setNormalState but leaves the adapter call to initData with the new
                    // list.
                    if (isEditing) {
                        removeChecked();
                        titleBtnRight.setVisibility(View.VISIBLE);
                        titleTxtRight.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        isEditing = false;

                        tvCheck.setText("全选");
                        tvDel.setText("删除（0）");
                    }

                    initData(reData.getData().getList());

                    setLastUpdateTime();
                    refreshSuccess();
                } else {
                    refreshFailed();
                }
            } catch (Exception e) {
                // A response that fails to parse, or lacks the expected data, ends the refresh as
                // failed instead of crashing.
                refreshFailed();
            }
        } else if (type == REQUEST_TYPE_DEL) {
            V4ResBase reData = new Gson().fromJson(result, V4ResBase.class);
            if (reData.isSuccess()) {
                // Removal has to happen before setNormalState, because that call clears every
                // check and the checked items could no longer be found. setNormalState then
                // redraws the shorter list.
                mItems.removeAll(getCheckedItems());
                showToast("删除成功");
                setNormalState();
            } else {
                showMsgDialog(reData.getMessage());
            }
        }

    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) {
            ex.printStackTrace();
        }

        // A failed delete changes nothing on screen; only a failed load resets the refresh
        // indicator.
        if (type == REQUEST_TYPE_LOAD) {
            refreshFailed();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down reloads the whole list; pull-up loading is turned off in initPullList, so
        // onPullUpToRefresh stays empty.
        requestData(REQUEST_TYPE_LOAD);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }


    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        // The text "取消" button ends editing mode and is swapped with the image button by the
        // onClick handlers.
        titleTxtRight.setText("取消");
        titleTxtRight.setOnClickListener(this);

        titleBtnRight = (ImageView) titlebarView.findViewById(R.id.titlebtn_right_act);
        titleBtnRight.setVisibility(View.VISIBLE);
        titleBtnRight.setOnClickListener(this);

        titleBtnLeft.setOnClickListener(this);

        LogUtil.d(TAG, "initTitlebar complete");

    }

    @Override
    protected void initComponent() {
        initPullList();
        tvEmpty = (TextView) findViewById(R.id.v4_tv_empty);
        tvCheck = (TextView) findViewById(R.id.v4_tv_check_all);
        tvDel = (TextView) findViewById(R.id.v4_tv_del);
        tvCheck.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        bottomLayout = findViewById(R.id.v4_layout_bottom_btn);

        super.initRefresh();
    }

    private void initPullList() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.v4_lv_common);
        // Only pull-down refresh is used, and setHasMoreData(false) below marks that nothing more
        // can be paged in.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setOnRefreshListener(this);

        mListView = mPullListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mPullListView.setHasMoreData(false);
    }

    private void removeChecked() {
        for (V4Collection item : mItems) {
            item.setChecked(false);
        }
    }

    /**
     * Joins the course ids of the checked items with commas, for example "3,7,9" for three checked
     * items. The counter c adds a comma after every id but the last. With nothing checked it
     * returns null, which TextUtils.isEmpty treats as empty.
     */
    private String getCheckedIds() {
        List<V4Collection> checkedItems = getCheckedItems();
        if (checkedItems == null || checkedItems.size() < 1) {
            return null;
        } else {
            int c = 1;
            StringBuffer sb = new StringBuffer();
            for(V4Collection item: checkedItems) {
                sb.append(String.valueOf(item.getCourse_id()));
                if (c < checkedItems.size()) {
                    sb.append(",");
                }
                c++;
            }

            return sb.toString();
        }
    }

    /**
     * Collects checked items in list order; the delete handler passes this list to removeAll.
     */
    private List<V4Collection> getCheckedItems() {
        List<V4Collection> checkedItems = new ArrayList<>();
        for(V4Collection item: mItems) {
            if (item.isChecked()) {
                checkedItems.add(item);
            }
        }

        return checkedItems;
    }

    /**
     * Counts afresh on each call rather than keeping a running total, so it always matches the
     * items' flags.
     */
    private int getCheckedCount() {
        int count = 0;
        for(V4Collection item : mItems) {
            if (item.isChecked()) {
                count++;
            }
        }
        return count;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter by tap position and is assumed to be the same object
        // held in mItems, so toggling it updates the shared list.
        V4Collection item = (V4Collection) mAdapter.getItem(position);
        if (item != null) {
            if (isEditing) {
                item.setChecked(!item.isChecked());
                mAdapter.notifyDataSetChanged(mItems, isEditing);

                // Keeps the select-all label in step with manual taps. With 3 items and 2 checked
                // it reads select-all; once all 3 are checked it reads cancel-all.
                if (getCheckedCount() < mItems.size()) {
                    tvCheck.setText("全选");
                } else {
                    tvCheck.setText("取消全选");
                }
                tvDel.setText("删除（" + getCheckedCount() + "）");
            } else {

                // Copies only the id, name and image URL into a new course object, which is passed
                // to the player under the "COURSE_OBJ" extra.
                V4Course course = new V4Course();
                course.setCourse_id(item.getCourse_id());
                course.setCourse_name(item.getName());
                course.setImg_url(item.getImg_url());

                //传递参数
                Intent intent = new Intent(this, CoursePlayingActivityVtm.class);
                intent.putExtra("COURSE_OBJ", course);

                startActivity(intent);
            }
        }

    }
}
