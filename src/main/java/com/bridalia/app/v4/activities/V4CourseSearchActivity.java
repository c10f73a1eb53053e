/*
 * Runs a course search screen. On creation it shows keywords saved on the device and requests hot
 * search terms, appending those after the saved keywords in the top list. A search, started from
 * the title button or by tapping a top-list term, hides the keyboard, resets to page 1, posts
 * keyword, page and a page size of 15, and saves the keyword to a JSON array in shared
 * preferences. Results, career courses then courses, fill the pull list; pull-down reloads page 1,
 * scrolling to the end asks for the next page, and failure paths roll `currPage` back. `currKey`,
 * `currPage` and `mItems` are shared by searching, paging and response handling.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CareerDetailActivity;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.adapter.V4HotSearchAdapter;
import com.bridalia.app.v4.adapter.V4SearchResultAdapter;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.entity.V4HisHotSearch;
import com.bridalia.app.v4.entity.V4SearchResultItem;
import com.bridalia.app.v4.http.response.V4ResCourseStore;
import com.bridalia.app.v4.http.response.V4ResHotSearch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.http.RequestParams;

/**
 * 课程搜索
 */
public class V4CourseSearchActivity extends BaseActivityV4 implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener
{
    /**
     * Preferences key for recent keywords, stored as a JSON array string with the newest keyword
     * at index 0.
     */
    private static final String V4_KEY_SEARCH_HISTORY = "V4_KEY_SEARCH_HISTORY";
    /**
     * Only the first 8 stored entries are ever read back, in both addHistory and getHistory.
     */
    public static final int HISTORY_MAX_COUNT = 8;
    /**
     * Request type codes go through requestData and come back to onRequestSuccess and
     * onRequestFailed, which branch on them to parse the matching response.
     */
    private static final int REQUEST_TYPE_HOT = 0;
    private static final int REQUEST_TYPE_SEARCH = 1;

    private EditText etSearch;
    private ListView mTopListView;
    private TextView tvEmpty;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private V4HotSearchAdapter mTopSearchAdapter;
    private V4SearchResultAdapter mAdapter;
    /**
     * Result rows are appended page by page and cleared by a new search or a pull-down.
     */
    private List<V4SearchResultItem> mItems;
    /**
     * Backing list of the top adapter: saved keywords first, then hot terms.
     */
    private List<V4HisHotSearch> mTopItems;
    /**
     * The latest hot terms are kept apart so clearHistory can rebuild the top list from them
     * alone.
     */
    private List<V4HisHotSearch> netSearchList;
    /**
     * Last keyword sent; while it is empty the pull gestures only end the refresh animation.
     */
    private String currKey;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_course_search);
        super.init();
        mItems = new ArrayList<>();
        mTopItems = new ArrayList<>();
        netSearchList = new ArrayList<>();
        // History is added first, so it sits above the hot terms that arrive later from the
        // network.
        showHistoryList();
        requestData(REQUEST_TYPE_HOT);
    }

    /**
     * 显示本地搜索记录
     */
    private void showHistoryList()
    {
        mTopItems.addAll(getHistory());
        displayTopList();
    }

    /**
     * 初始化热门推荐数据
     */
    private void initHotData(List<V4HisHotSearch> list) {
        // `list` and `netSearchList` hold the same element objects, so flagging the first element
        // of `list` also flags it in the top list.
        netSearchList.clear();
        netSearchList.addAll(list);
        if (list.size() > 0)
        {
            list.get(0).setFirst(true);
        }
        // Appends after the history rows: with 2 saved keywords and 5 hot terms the top list shows
        // 7 rows, history first.
        mTopItems.addAll(netSearchList);
        displayTopList();
    }

    /**
     * Builds the adapter once and only notifies it afterwards; the anonymous subclass routes the
     * adapter's clear action to clearHistory.
     */
    private synchronized void displayTopList()
    {
        if (mTopSearchAdapter == null)
        {
            mTopSearchAdapter = new V4HotSearchAdapter(this, mTopItems)
            {
                @Override
                public void onClear()
                {
                    clearHistory();
                }
            };
            mTopListView.setAdapter(mTopSearchAdapter);
        }
        else
        {
            mTopSearchAdapter.notifyDataSetChanged(mTopItems);
        }
    }

    /**
     * 初始化网络搜索数据
     */
    private void initData(V4ResCourseStore.CourseStoreData resourceData)
    {
        // `c` counts rows within each section so the first row can carry the section title and the
        // last can be marked as the end.
        int c = 0;
        for (V4Career career : resourceData.getCareer_course())
        {
            V4SearchResultItem item = new V4SearchResultItem(career);
            mItems.add(item);
            // The career title has no page check, so any page that returns career items starts a
            // titled career section.
            if (c == 0)
            {
                item.setFirst(true);
                item.setTitle("职业课程大纲");
            }
            if (c == resourceData.getCareer_course().size() - 1)
            {
                item.setEnd(true);
            }
            c++;
        }
        c = 0;
        for (V4Course course : resourceData.getCourse())
        {
            V4SearchResultItem item = new V4SearchResultItem(course);
            mItems.add(item);
            // The course title is only set on page 1, so later pages continue the section without
            // a second header.
            if (c == 0 && currPage == 1)
            {
                item.setFirst(true);
                item.setTitle("相关课程");
            }
            if (c == resourceData.getCourse().size() - 1)
            {
                item.setEnd(true);
            }
            c++;
        }
        if (mAdapter == null)
        {
            mAdapter = new V4SearchResultAdapter(V4CourseSearchActivity.this, mItems);
            mListView.setAdapter(mAdapter);
        }
        else
        {
            mAdapter.notifyDataSetChanged(mItems);
        }
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
        // a full page of courses means there may be more to load
        if (c > 0 && c % 15 == 0)
        {
            mPullListView.setHasMoreData(true);
        }
        else
        {
            mPullListView.setHasMoreData(false);
        }
        // The top list is hidden once any result response is shown, even an empty one.
        mTopListView.setVisibility(View.GONE);
        if (mItems.size() == 0)
        {
            tvEmpty.setVisibility(View.VISIBLE);
        }
        else
        {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            case R.id.titlebtn_right_act:
                doSearch();
                break;
        }
    }

    private void doSearch() {
        // Trimming makes whitespace-only input count as empty.
        String key = String.valueOf(etSearch.getText()).trim();
        if (TextUtils.isEmpty(key))
        {
            showToast("请输入搜索关键字");
        }
        else if (key.equals(currKey))
        {
            hideSoftInputFromWindow(etSearch);
        }
        else
        {
            hideSoftInputFromWindow(etSearch);
            currKey = key;
            // The adapter is null until the first results arrive, and until then `mItems` is still
            // empty.
            if (mAdapter != null)
            {
                mItems.clear();
                mAdapter.notifyDataSetChanged(mItems);
            }
            // Reset before the request because requestData reads `currPage` into the page
            // parameter.
            currPage = 1;
            requestData(REQUEST_TYPE_SEARCH);
            // The keyword is saved as soon as the request is sent, whatever its outcome.
            addHistory(key);
        }
    }

    /**
     * 添加最近搜索记录
     */
    private void addHistory(String key)
    {
        // Default "" means nothing stored yet.
        String currHistory = (String) SharedPreferencesUtil.getParam(this, V4_KEY_SEARCH_HISTORY, "");
        LinkedList<String> lists = new LinkedList<>();
        try
        {
            JSONArray array;
            if (!TextUtils.isEmpty(currHistory))
            {
                array = new JSONArray(currHistory);
                // Loads at most 8 existing entries into the working list.
                int maxCount = array.length() > HISTORY_MAX_COUNT ? HISTORY_MAX_COUNT : array.length();
                for (int index = 0; index < maxCount; index++)
                {
                    String value = array.getString(index);
                    lists.add(value);
                }
            }
            else
            {
                array = new JSONArray();
            }
            // A keyword already present keeps its place; a new one goes to the front, so with 8
            // loaded the written list holds 9 and the next read keeps the first 8.
            if (!lists.contains(key))
            {
                lists.addFirst(key);
            }
            for (int index = 0; index < lists.size(); index++)
            {
                // Writes the list over the parsed array by index, so position 0 holds the newest
                // keyword.
                array.put(index, lists.get(index));
            }
            currHistory = array.toString();
            SharedPreferencesUtil.setParam(this, V4_KEY_SEARCH_HISTORY, currHistory);
        }
        catch (JSONException e)
        {
            // On a parse error nothing is written, and the stored history stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * 清除最近搜索记录
     */
    private void clearHistory()
    {
        // An empty string is what getHistory treats as no history.
        SharedPreferencesUtil.setParam(this, V4_KEY_SEARCH_HISTORY, "");
        mTopItems.clear();
        // The top list is rebuilt from the hot terms only; the adapter exists here because only
        // its onClear calls this.
        mTopItems.addAll(netSearchList);
        mTopSearchAdapter.notifyDataSetChanged();
    }

    /**
     * 获取本地最近搜索记录
     */
    private List<V4HisHotSearch> getHistory()
    {
        String currHistory = (String) SharedPreferencesUtil.getParam(this, V4_KEY_SEARCH_HISTORY, "");
        // Each saved keyword becomes an entry with id 0, and the first one is flagged as first.
        List<V4HisHotSearch> historyList = new ArrayList<>(HISTORY_MAX_COUNT);
        if (!TextUtils.isEmpty(currHistory))
        {
            try
            {
                JSONArray array = new JSONArray(currHistory);
                int maxCount = array.length() > HISTORY_MAX_COUNT ? HISTORY_MAX_COUNT : array.length();
                for (int index = 0; index < maxCount; index++)
                {
                    String value = array.getString(index);
                    V4HisHotSearch item = new V4HisHotSearch(0, value);
                    if (index == 0)
                    {
                        item.setFirst(true);
                    }
                    historyList.add(item);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return historyList;
    }

    @Override
    protected void requestData(int type)
    {
        // The hot request has no body parameters; the search request's page size of 15 matches the
        // full-page test in initData.
        if (type == REQUEST_TYPE_HOT)
        {
            RequestParams params = new RequestParams("http://www.course-host.example/v4/getHotSearch/");
            super.requestData(params, type);
        }
        else if (type == REQUEST_TYPE_SEARCH)
        {
            RequestParams params = new RequestParams("http://www.course-host.example/v4/search/");
            params.addBodyParameter("keyword", currKey);
            params.addBodyParameter("page", String.valueOf(currPage));
            params.addBodyParameter("pageSize", String.valueOf(15));
            super.requestData(params, type);
        }
    }

    @Override
    protected void onRequestSuccess(int type, String result)
    {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        if (type == REQUEST_TYPE_HOT)
        {
            V4ResHotSearch reData = new Gson().fromJson(result, V4ResHotSearch.class);
            try
            {
                // A failed or unreadable hot response is ignored, leaving the top list with
                // history only.
                if (reData.isSuccess())
                {
                    initHotData(reData.getData().getList());
                }
            }
            catch (Exception e)
            {
            }
        }
        else if (type == REQUEST_TYPE_SEARCH)
        {
            V4ResCourseStore reData = new Gson().fromJson(result, V4ResCourseStore.class);
            try
            {
                if (reData.isSuccess())
                {
                    initData(reData.getData());
                }
                else
                {
                    showToast(reData.getMessage());
                    // Undoing the page increment means the next scroll load asks for the same page
                    // again: if page 3 fails, `currPage` returns to 2 and the next load requests
                    // 3.
                    if (currPage > 1)
                    {
                        currPage--;
                    }
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                }
            }
            catch (Exception e)
            {
                showToast("数据加载失败");
                if (currPage > 1)
                {
                    currPage--;
                }
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
            }
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex)
    {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null)
        {
            ex.printStackTrace();
        }
        // Failures of the hot request are only logged.
        if (type == REQUEST_TYPE_SEARCH)
        {
            showToast("数据加载失败");
            if (currPage > 1)
            {
                currPage--;
            }
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            // Loading more is re-enabled so the user can retry by scrolling.
            mPullListView.setHasMoreData(true);
        }
    }

    @Override
    protected void initTitlebar()
    {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titlebarView.findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
        titlebarView.findViewById(R.id.titlebtn_right_act).setOnClickListener(this);
        etSearch = (EditText) titlebarView.findViewById(R.id.v4_et_search);
        LogUtil.d(TAG, "initTitlebar complete");
    }

    @Override
    protected void initComponent()
    {
        mTopListView = (ListView) findViewById(R.id.v4_lv_common);
        // The top list has its own click listener, separate from the activity's results-list
        // listener.
        mTopListView.setOnItemClickListener(new MyItemClickListener());
        tvEmpty = (TextView) findViewById(R.id.v4_tv_empty);
        initPullList();
    }

    private void initPullList()
    {
        mPullListView = (PullToRefreshListView) findViewById(R.id.v4_pullv_common);
        // Pull-up loading is off; reaching the end of the list triggers onPullUpToRefresh instead.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setOnRefreshListener(this);
        mListView = mPullListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 搜索列表项点击监听器
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Type 1 opens a career, type 0 a course; any other type does nothing.
        V4SearchResultItem item = (V4SearchResultItem) mAdapter.getItem(position);
        if (item.getType() == 1)
        {
            Intent intent = new Intent(this, CareerDetailActivity.class);
            intent.putExtra("CAREER_OBJ", item.getCareer());
            startActivity(intent);
        }
        else if (item.getType() == 0)
        {
            Intent intent = new Intent(this, CoursePlayingActivityVtm.class);
            intent.putExtra("COURSE_OBJ", item.getCourse());
            startActivity(intent);
        }
    }

    /**
     * 搜索列表下拉刷新事件
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // Before any search there is nothing to reload, so the animations are just ended.
        if (TextUtils.isEmpty(currKey))
        {
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
        }
        else
        {
            if (mAdapter != null)
            {
                mItems.clear();
                mAdapter.notifyDataSetChanged(mItems);
            }
            currPage = 1;
            requestData(REQUEST_TYPE_SEARCH);
        }
    }

    /**
     * 搜索列表上拉刷新事件
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        if (TextUtils.isEmpty(currKey))
        {
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
        }
        else
        {
            // The page is raised before the request, and the failure paths lower it again.
            currPage++;
            requestData(REQUEST_TYPE_SEARCH);
        }
    }

    private class MyItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            try
            {
                // Puts the tapped term in the search box, moves the cursor to its end and runs
                // doSearch, so the empty and same-keyword rules apply; exceptions are swallowed.
                V4HisHotSearch item = (V4HisHotSearch) mTopSearchAdapter.getItem(position);
                if (item != null)
                {
                    etSearch.setText(item.getName());
                    etSearch.setSelection(etSearch.getText().length());
                    doSearch();
                }
            }
            catch (Exception e)
            {

            }
        }
    }
}
