/*
 * Shows a pull-to-refresh list of teachers, reading a local GreenDAO table first and requesting
 * the server only when that table is empty or the user pulls down. Work is routed through mHandler
 * message codes: 4 is the first load, 7 a reload, 2 a completed network refresh, 1 binds or
 * refreshes the adapter, 6 saves to the database and 5 reports failure. A successful Volley
 * response replaces mItems and posts the code it was given, so a pull refresh leads to 2, then 1
 * at once and 6 after 400 ms. The last-update label is kept in shared preferences under a key
 * built from the class name.
 */
package com.bridalia.app.v2.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.TeacherDetailActivity;
import com.bridalia.app.v2.adapter.TeacherListAdapter;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.dao.TeacherDao;
import com.bridalia.app.v2.entity.TeacherItem;
import com.bridalia.app.v2.entity.response.ResponseTeacherEntity;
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

@SuppressLint("HandlerLeak")
public class IndexTeacherFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private TeacherListAdapter mAdapter;

    private List<TeacherItem> mItems;
    /**
     * Database loads and network responses both replace mItems with a new list object, so
     * comparing references tells whether the adapter must be rebuilt or only notified.
     */
    private List<TeacherItem> mAdapterItems;//adapter当前绑定的列表
    private GreenDAOManger daoManger;
    private TeacherDao teacherDao;//数据库访问操作类

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 绑定了listview的adapter
                    if (mAdapter == null || mAdapterItems != mItems) {
                        mAdapterItems = mItems;
                        mAdapter = new TeacherListAdapter(mContext, mItems);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    //加载进来数据,显示更新时间
                    mPullListView.onPullDownRefreshComplete();
                    setLastUpdateTime();
                    sendEmptyMessage(1);
                    // The save runs 400 ms later and stores whatever mItems holds when message 6
                    // is handled.
                    sendEmptyMessageDelayed(6, 400);//存数据
                    break;
                case 4:
                    //初始化加载数据，显示更新时间
                    setLastUpdateTimeFromCache();
                    initData();
                    break;
                case 5:
                    mListener.showTopTip(true, "数据加载失败", true);
                    mPullListView.onPullDownRefreshComplete();
                    break;
                // coverList is given the whole current list, so the table ends up matching the
                // latest network result.
                case 6://存入数据库
                    LogUtil.d("BaseFragment","保存到数据库,size:"+mItems.size());
                    teacherDao.coverList(mItems);
                    break;
                case 7: //重新加载数据
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("BaseFragment","IndexTeacherFragment onCreateView() called");
        root = inflater.inflate(R.layout.fragment_index_teacher, null);
        // The DAO is created here, before message 4 fires 350 ms later and reads the table through
        // initData.
        daoManger = new GreenDAOManger(mContext);
        teacherDao  = daoManger.getDaoSession().getTeacherDao();
        super.init();
        // The first load is delayed so that it runs after onCreateView has returned the view.
        mHandler.sendEmptyMessageDelayed(4, 350);
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown with no items, a reload is queued. When it is hidden, the
        // network error layout is taken down.
        if(!hidden){
            if(mItems == null || mItems.size() == 0){
                mHandler.sendEmptyMessageDelayed(7,350);
            }
        }else{
            displayNetErrorLayout(false);
        }
    }

    private void initData() {
        LogUtil.d("BaseFragment","初始化数据");
        if(mItems == null){
            mItems = new ArrayList<>(0);
        }
        getDataFromDB();
        // An empty table triggers a network refresh if connected; otherwise the error tip and
        // retry layout are shown. A non-empty table is bound directly through message 1.
        if(mItems.size() == 0){
            if (NetworkUtil.isConnected(mContext)) {
                // This requests a pull refresh; the network fetch itself is started from
                // onPullDownToRefresh.
                mPullListView.doPullRefreshing(true, 50);
            } else {
                mListener.showTopTip(true, getString(R.string.txt_network_error), true);
                displayNetErrorLayout(true);
            }
        }else{
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 1.使用GreenDao插件读取数据
     */
    private void getDataFromDB(){
        LogUtil.d("BaseFragment","1.从数据库中加载数据");
        mItems = teacherDao.loadAll();
        LogUtil.d("BaseFragment","数据库中记录数:"+mItems.size());
    }

    /**
     * what is the handler code posted on success; the only caller passes 2.
     */
    private void getDataFromNet(final int what){
        Map<String, Object> qparams = new HashMap<>();
        qparams.put("client","android");
        String url = VolleyUtil.getAbsolutUrl("http://api.course-site.example/v2/getTeacherList",qparams);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    ResponseTeacherEntity re = gson.fromJson(response, ResponseTeacherEntity.class);
                    // A response the server marks unsuccessful leaves mItems unchanged and posts
                    // 5.
                    if (re.isSuccess()) {
                        mItems = re.getData().getList();
                        mHandler.sendEmptyMessage(what);
                    } else {
                        mHandler.sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("BaseFragment","Json 解析失败,response:"+response);
                    mHandler.sendEmptyMessage(5);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BaseFragment", error.getMessage(), error);
                mHandler.sendEmptyMessage(5);
            }
        });
        RequestManager.getRequestQueue().add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // A tap on the error layout hides it and reruns the database-then-network load.
            case R.id.net_error_layout_index_teacher:
                displayNetErrorLayout(false);
                initData();
                break;
        }
    }

    @Override
    protected void initComponent() {
        initPullList();
        netErrorLayout = root.findViewById(R.id.net_error_layout_index_teacher);
        netErrorLayout.setOnClickListener(this);
    }

    private void initPullList() {
        mPullListView = (PullToRefreshListView) root.findViewById(R.id.lv_teacher);
        // 设置刷新模式
        mPullListView.setPullLoadEnabled(false);
        // 设置自动加载
        mPullListView.setScrollLoadEnabled(false);
        // 设置监听
        mPullListView.setOnRefreshListener(this);
        mListView = mPullListView.getRefreshableView();
        // 设置间隔高度
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        // 设置监听
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeacherItem item = (TeacherItem) mAdapter.getItem(position);
        // The item is passed as JSON under "TEACHER_JSON", so TeacherDetailActivity must parse it
        // back into TeacherItem.
        String teacherJson = new Gson().toJson(item);
        Intent intent = new Intent(mContext, TeacherDetailActivity.class);
        intent.putExtra("TEACHER_JSON", teacherJson);
        mContext.startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (NetworkUtil.isConnected(mContext)) {
            getDataFromNet(2);
        } else {
            mListener.showTopTip(true, getString(R.string.txt_network_error), true);
            mPullListView.onPullDownRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * The key has the form "v3_lastUpdateTime_" plus the simple class name, so each fragment class
     * keeps its own timestamp. An empty cached value falls back to stamping the current time.
     */
    private void setLastUpdateTimeFromCache() {
        String temp = (String) SharedPreferencesUtil.getParam(mContext,
                "v3_lastUpdateTime_" + this.getClass().getSimpleName(), "");
        LogUtil.d("BaseFragment", "cache time:" + temp);
        if (temp.isEmpty()) {
            setLastUpdateTime();
        } else {
            mPullListView.setLastUpdatedLabel(temp);
        }
    }

    private void setLastUpdateTime() {
        LogUtil.d("BaseFragment", "setLastUpdateTime called");
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
        // The label is saved so that the next first load can show it before any refresh happens.
        SharedPreferencesUtil.setParam(mContext, "v3_lastUpdateTime_" + this.getClass().getSimpleName(), text);
    }

    @Override
    protected void initTitlebar() {

    }


}
