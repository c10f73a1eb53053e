/*
 * Shows the logged-in account's relationships as three swipeable tabs, whose types 0, 1 and 2 are
 * sent to the server. Each tab is a pull-to-refresh list with its own empty view, its own item
 * list and an adapter created on demand. On creation, and again on resume when a shared-preference
 * flag asks for it, three GET requests run in parallel, and each response fills only the tab
 * matching its type and updates that tab's title count. Tapping a title moves the pager, and a
 * page change slides a cursor image by a third of the screen width and recolours the titles after
 * a short delay. currIndex, kept by the page listener, decides which tab a pull-down reloads and
 * which adapter an item tap reads from.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import com.bridalia.app.v2.activities.FriendProfileActivity;
import com.bridalia.app.v2.activities.V3IndexActivity;
import com.bridalia.app.v2.adapter.FriendsListAdapter;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseFriendsEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v3.entity.FriendItem;
import com.bridalia.app.v4.base.BaseActivityV4;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as both the refresh listener and the item-click listener of all three lists, so
 * its callbacks tell the tabs apart through currIndex rather than through the view passed in.
 */
public class V4MyFriendsActivity extends BaseActivityV4 implements PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener {
    private static final String CURR_TITLE = "联系人";
    /**
     * The three type values are also the request's type parameter, the page index in the ViewPager
     * and the index into titles, titleArr and pullListViews, so they must stay 0, 1 and 2 in page
     * order.
     */
    private static final int TYPE_FRIEND = 0;
    private static final int TYPE_FOLLOW = 1;
    private static final int TYPE_FANS = 2;
    private AccountInfo account;
    private ViewPager viewPager;
    private List<View> mPages;
    private ImageView imageView;
    /**
     * Width in pixels of one tab, a third of the screen width, set in initCursorLine and used to
     * place the cursor image.
     */
    private int offset = 0;
    /**
     * Index of the selected page, changed only in onPageSelected; it starts at 0 to match
     * setCurrentItem(0).
     */
    private int currIndex = 0;
    private Resources res;

    private TextView title1, title2, title3;
    private TextView[] titles;
    /**
     * Colour state list for unselected titles, parsed on first use in setHighTitle and reused
     * after that; if parsing fails it stays null and plain gray is used instead.
     */
    private ColorStateList normalColor;
    /**
     * Created as empty lists in initData and replaced by the server's list on each successful
     * response of the matching type.
     */
    private List<FriendItem> mItems_1, mItems_2, mItems_3;
    private FriendsListAdapter mAdapter_1, mAdapter_2, mAdapter_3;

    private PullToRefreshListView mPullListView_1, mPullListView_2, mPullListView_3;
    private ListView mListView_1, mListView_2, mListView_3;
    private View empty_1, empty_2, empty_3;

    /**
     * Indexed by type, so a response callback can stop the refresh spinner of the list it belongs
     * to.
     */
    private PullToRefreshListView[] pullListViews;
    /**
     * Base tab labels read from a string array; a count in parentheses is appended to each,
     * starting at (0).
     */
    private String[] titleArr;

    // handler of main thread
    private Handler mHandler = new Handler() {
        // In the code here this handler is used only to post the delayed title recolouring in
        // setHighTitle; messages get the default handling.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * setLastUpdateTimeFromCache writes to the three pull lists, so it must run after initPullList
     * has created them; initData then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        res = getResources();
        account = AccountUtil.getLoginedAccount(this);
        super.init();
        setLastUpdateTimeFromCache();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag defaults to false and is cleared before reloading, so one setting of it
        // triggers exactly one reload; onCreate has already loaded once, so a resume reloads only
        // when the flag is set.
        boolean needRefresh = (boolean) SharedPreferencesUtil.getParam(this,"NEED_REFRESH_FRIENDS_LIST",false);
        if(needRefresh){
            SharedPreferencesUtil.setParam(this,"NEED_REFRESH_FRIENDS_LIST",false);
            initData();
        }
    }

    /**
     * Makes sure the three item lists are non-null, then either shows the network error layout or
     * sends one request per tab; the requests can finish in any order because each one touches
     * only its own tab's state.
     */
    private void initData(){
        LogUtil.d(TAG,"初始化数据");
        if(this.mItems_1==null){
            this.mItems_1=new ArrayList<FriendItem>(0);
        }
        if(this.mItems_2==null){
            this.mItems_2=new ArrayList<FriendItem>(0);
        }
        if(this.mItems_3==null){
            this.mItems_3=new ArrayList<FriendItem>(0);
        }
        if(!NetworkUtil.isConnected(this)){
            showTopTip(true, getString(R.string.txt_network_error), true);
            displayNetErrorLayout(true);
        }else {
            getMyRelationship(TYPE_FRIEND);
            getMyRelationship(TYPE_FOLLOW);
            getMyRelationship(TYPE_FANS);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the network error layout checks the connection again and reloads only when
        // connected; otherwise the layout stays visible.
        switch (v.getId()) {
            case R.id.net_error_layout_career_detail:
                if (!NetworkUtil.isConnected(this)) {
                    displayNetErrorLayout(true);
                } else {
                    displayNetErrorLayout(false);
                    initData();
                }
                break;
            case R.id.titlebtn_left_act:
                finish();
                break;
        }
    }

    @Override
    protected void initTitlebar() {
        // Sets the fixed title text and sends back-button taps to onClick, which finishes the
        // activity.
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        // The order matters: initViewPager creates the pull lists through initPullList, and
        // initTitles fills titles and titleArr, which response callbacks and setHighTitle later
        // index into.
        netErrorLayout = findViewById(R.id.net_error_layout_career_detail);
        netErrorLayout.setOnClickListener(this);
        initCursorLine();
        initViewPager();
        initTitles();
    }

    private void initCursorLine(){
        imageView = (ImageView) findViewById(R.id.cursor);
        // On a screen 1080 pixels wide this gives 360, so the cursor sits at 0, 360 or 720 pixels
        // for tabs 0, 1 and 2.
        offset = ScreenUtils.getScreenWidth(this) / 3;
    }

    private void initViewPager(){
        viewPager = (ViewPager) findViewById(R.id.vp_friends_detail);
        mPages = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        // All three pages inflate the same layout, so each view lookup below is done on its own
        // page view, which keeps the shared ids from mixing across tabs.
        View mPage1 = inflater.inflate(R.layout.page_friends, null);
        View mPage2 = inflater.inflate(R.layout.page_friends, null);
        View mPage3 = inflater.inflate(R.layout.page_friends, null);
        empty_1 = mPage1.findViewById(R.id.empty_page_common);
        ((TextView)empty_1.findViewById(R.id.empty_page_txt)).setText("没有好友");
        empty_2 = mPage2.findViewById(R.id.empty_page_common);
        ((TextView)empty_2.findViewById(R.id.empty_page_txt)).setText("没有关注");
        empty_3 = mPage3.findViewById(R.id.empty_page_common);
        ((TextView)empty_3.findViewById(R.id.empty_page_txt)).setText("没有粉丝");
        mPages.add(mPage1);
        mPages.add(mPage2);
        mPages.add(mPage3);
        // Pages are added in type order, so a page's position equals the type constant used
        // elsewhere.
        viewPager.setAdapter(new IndexViewPagerAdapter(mPages));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Called last because it reads the pages back out of mPages by index.
        initPullList();
    }

    private void initPullList(){
        View p1 = mPages.get(0);
        this.mPullListView_1 = (PullToRefreshListView) p1.findViewById(R.id.lv_friends_list);
        // Pull-up loading and scroll loading are turned off, so only pull-down refresh reaches
        // this activity, and onPullUpToRefresh is left empty.
        this.mPullListView_1.setPullLoadEnabled(false);
        this.mPullListView_1.setScrollLoadEnabled(false);
        this.mPullListView_1.setOnRefreshListener(this);
        this.mListView_1 = mPullListView_1.getRefreshableView();
        this.mListView_1.setDividerHeight(0);
        this.mListView_1.setDivider(null);
        this.mListView_1.setOnItemClickListener(this);

        View p2 = mPages.get(1);
        this.mPullListView_2 = (PullToRefreshListView) p2.findViewById(R.id.lv_friends_list);
        this.mPullListView_2.setPullLoadEnabled(false);
        this.mPullListView_2.setScrollLoadEnabled(false);
        this.mPullListView_2.setOnRefreshListener(this);
        this.mListView_2 = mPullListView_2.getRefreshableView();
        this.mListView_2.setDividerHeight(0);
        this.mListView_2.setDivider(null);
        this.mListView_2.setOnItemClickListener(this);

        View p3 = mPages.get(2);
        this.mPullListView_3 = (PullToRefreshListView) p3.findViewById(R.id.lv_friends_list);
        this.mPullListView_3.setPullLoadEnabled(false);
        this.mPullListView_3.setScrollLoadEnabled(false);
        this.mPullListView_3.setOnRefreshListener(this);
        this.mListView_3 = mPullListView_3.getRefreshableView();
        this.mListView_3.setDividerHeight(0);
        this.mListView_3.setDivider(null);
        this.mListView_3.setOnItemClickListener(this);

        // Filled after all three lists exist, so index i holds the list of page i.
        this.pullListViews=new PullToRefreshListView[3];
        this.pullListViews[0]=mPullListView_1;
        this.pullListViews[1]=mPullListView_2;
        this.pullListViews[2]=mPullListView_3;
    }

    /**
     * 获取我的好友
     * @param type
     */
    private void getMyRelationship(final int type){
        // Without a logged-in account only a toast is shown and no request is sent.
        if (account == null) {
            showToast("尚未登录!!");
        } else {
            // The query carries the app version code, a fixed client name, the user's id and UUID,
            // and the type that selects which relationship list the server returns.
            RequestParams params = new RequestParams();
            // 默认android
            params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
            params.addQueryStringParameter("client", "android");
            params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
            params.addQueryStringParameter("UUID", account.getUUID());
            params.addQueryStringParameter("type", String.valueOf(type));
            HttpUtils http = new HttpUtils();
            // A cache expiry of zero stops xUtils from answering a repeated GET from its cache, so
            // each refresh fetches current data.
            http.configCurrentHttpCacheExpiry(0);
            http.send(HttpRequest.HttpMethod.GET, "https://api.app.example/v3/getMyRelationship/", params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    LogUtil.d(TAG, "正在连接...");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Responses that arrive after the activity has started finishing are ignored,
                    // so the views of a closing screen are not touched.
                    if(!isFinishing()){
                        LogUtil.d(TAG, "JSON--->" + responseInfo.result);
                        Gson gson = new Gson();
                        ResponseFriendsEntity re = gson.fromJson(responseInfo.result, ResponseFriendsEntity.class);
                        // Each case follows the same steps for its own tab: replace the list,
                        // write the count into the title, and show or hide the empty view. For
                        // example, a TYPE_FOLLOW reply with five items sets titles[1] to
                        // titleArr[1] followed by (5), hides empty_2, and either creates
                        // mAdapter_2 on that list or passes the list to the existing adapter.
                        if (re.isSuccess()) {
                            switch (type){
                                case TYPE_FRIEND:
                                    mItems_1 = re.getData().getList();
                                    titles[type].setText(titleArr[type]+"("+mItems_1.size()+")");
                                    // An empty reply shows the empty view. An existing adapter
                                    // still gets the empty list, so rows from an earlier load
                                    // disappear; if there is no adapter yet, none is created.
                                    if(mItems_1.size()==0){
                                        empty_1.setVisibility(View.VISIBLE);
                                        if (mAdapter_1 != null) {
                                            mAdapter_1.notifyDataSetChanged(mItems_1);
                                        }
                                    }else {
                                        empty_1.setVisibility(View.GONE);
                                        // The adapter is created on the first non-empty reply and
                                        // set on the list view once; later replies go through
                                        // notifyDataSetChanged with the new list.
                                        if (mAdapter_1 == null) {
                                            mAdapter_1 = new FriendsListAdapter(V4MyFriendsActivity.this, mItems_1);
                                            mListView_1.setAdapter(mAdapter_1);
                                        } else {
                                            mAdapter_1.notifyDataSetChanged(mItems_1);
                                        }
                                    }
                                    break;
                                case TYPE_FOLLOW:
                                    mItems_2 = re.getData().getList();
                                    titles[type].setText(titleArr[type]+"("+mItems_2.size()+")");
                                    if(mItems_2.size()==0){
                                        empty_2.setVisibility(View.VISIBLE);
                                        if (mAdapter_2 != null) {
                                            mAdapter_2.notifyDataSetChanged(mItems_2);
                                        }
                                    }else {
                                        empty_2.setVisibility(View.GONE);
                                        if (mAdapter_2 == null) {
                                            mAdapter_2 = new FriendsListAdapter(V4MyFriendsActivity.this, mItems_2);
                                            mListView_2.setAdapter(mAdapter_2);
                                        } else {
                                            mAdapter_2.notifyDataSetChanged(mItems_2);
                                        }
                                    }
                                    break;
                                case TYPE_FANS:
                                    mItems_3 = re.getData().getList();
                                    titles[type].setText(titleArr[type]+"("+mItems_3.size()+")");
                                    if(mItems_3.size()==0){
                                        empty_3.setVisibility(View.VISIBLE);
                                        if (mAdapter_3 != null) {
                                            mAdapter_3.notifyDataSetChanged(mItems_3);
                                        }
                                    }else {
                                        empty_3.setVisibility(View.GONE);
                                        if (mAdapter_3 == null) {
                                            mAdapter_3 = new FriendsListAdapter(V4MyFriendsActivity.this, mItems_3);
                                            mListView_3.setAdapter(mAdapter_3);
                                        } else {
                                            mAdapter_3.notifyDataSetChanged(mItems_3);
                                        }
                                    }
                                    break;
                            }
                            // The spinner is stopped only for the list of this type, and this
                            // happens after a success, a server error or a network failure; the
                            // shared update label is refreshed only on success.
                            pullListViews[type].onPullDownRefreshComplete();
                            // Update time
                            setLastUpdateTime();
                        } else {
                            // After a server-side error the tab keeps its previous list and the
                            // server's message is shown.
                            showTopTip(true, String.valueOf(re.getMessage()), true);
                            pullListViews[type].onPullDownRefreshComplete();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A transport failure also leaves the tab's current list and title count as
                    // they were.
                    showTopTip(true, "数据加载失败", true);
                    pullListViews[type].onPullDownRefreshComplete();
                }
            });
        }
    }

    /**
     * The title order must match the page order, because a title's index is both the page it opens
     * and the type whose count is written into it.
     */
    private void initTitles(){
        title1 = (TextView) findViewById(R.id.friends_tab_title_1);
        title2 = (TextView) findViewById(R.id.friends_tab_title_2);
        title3 = (TextView) findViewById(R.id.friends_tab_title_3);
        titles = new TextView[3];
        titles[0] = title1;
        titles[1] = title2;
        titles[2] = title3;
        titleArr=res.getStringArray(R.array.my_friends_title);
        int c = 0;
        for (TextView t : titles) {
            // Each title shows a zero count until its response arrives.
            t.setText(titleArr[c]+"(0)");
            t.setOnClickListener(new MyPagerTitleListener(c));
            c++;
        }
    }

    /**
     * The recolouring waits 300 milliseconds, longer than the 200 millisecond cursor animation
     * started in onPageSelected. All titles first get the normal colour, then the selected one
     * gets the highlight, so exactly one title ends up highlighted.
     */
    private void setHighTitle(final int position) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (normalColor == null) {
                    try {
                        XmlResourceParser xrp1 = res.getXml(R.xml.color_order_click);
                        normalColor = ColorStateList.createFromXml(res, xrp1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (TextView tv : titles) {
                    if (normalColor != null) {
                        tv.setTextColor(normalColor);
                    } else {
                        tv.setTextColor(res.getColor(R.color.gray));
                    }
                }
                titles[position].setTextColor(res.getColor(R.color.v2_maizi_blue));
            }
        }, 300);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only the selected tab, chosen by currIndex, is reloaded, whichever list view was pulled.
        if(NetworkUtil.isConnected(this)){
            getMyRelationship(currIndex);
        }else {
            showTopTip(true, getString(R.string.txt_network_error), true);
            // When offline, the spinners of all three lists are stopped.
            mPullListView_1.onPullDownRefreshComplete();
            mPullListView_2.onPullDownRefreshComplete();
            mPullListView_3.onPullDownRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * set last refresh time
     *
     */
    private void setLastUpdateTimeFromCache() {
        // The stored label is keyed by the simple class name, so each activity keeps its own
        // last-update text. An empty value means nothing was saved yet, and the current time is
        // shown and stored instead.
        String temp=(String)SharedPreferencesUtil.getParam(this,"v3_lastUpdateTime_"+getClass().getSimpleName(),"");
        LogUtil.d(TAG,"cache time:"+temp);
        if(temp.isEmpty()){
            setLastUpdateTime();
        }else{
            mPullListView_1.setLastUpdatedLabel(temp);
            mPullListView_2.setLastUpdatedLabel(temp);
            mPullListView_3.setLastUpdatedLabel(temp);
        }
    }

    private void setLastUpdateTime() {
        LogUtil.d(TAG, "setLastUpdateTime called");
        // One formatted timestamp goes to all three lists and to shared preferences, so refreshing
        // any one tab updates the label shown on every tab.
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListView_1.setLastUpdatedLabel(text);
        mPullListView_2.setLastUpdatedLabel(text);
        mPullListView_3.setLastUpdatedLabel(text);
        SharedPreferencesUtil.setParam(this,"v3_lastUpdateTime_" + getClass().getSimpleName(), text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendItem item=null;
        // The clicked row is looked up through the adapter of the selected tab, so position counts
        // within that tab's list; the chosen user's id is passed to the profile screen as
        // TARGET_ID.
        switch (currIndex){
            case TYPE_FRIEND:
                item = (FriendItem) mAdapter_1.getItem(position);
                break;
            case TYPE_FOLLOW:
                item = (FriendItem) mAdapter_2.getItem(position);
                break;
            case TYPE_FANS:
                item = (FriendItem) mAdapter_3.getItem(position);
                break;
        }
        if(item!=null){
            Intent intent = new Intent(this, FriendProfileActivity.class);
            intent.putExtra("TARGET_ID",item.getUser_id());
            startActivity(intent);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The animation runs from the old tab's position to the new one, which is why it is
            // built before currIndex is overwritten. With an offset of 360, moving from tab 0 to
            // tab 2 moves the cursor from 0 to 720 pixels. setFillAfter keeps the cursor at the
            // end position, because the view itself is not moved.
            Animation animation = new TranslateAnimation(offset * currIndex, offset * position, 0, 0);
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(200);
            imageView.startAnimation(animation);
            setHighTitle(position);

        }
    }

    private class MyPagerTitleListener implements View.OnClickListener {
        private int index = 0;

        public MyPagerTitleListener(int idx) {
            index = idx;
        }

        @Override
        public void onClick(View v) {
            // When index differs from the current page, setCurrentItem also fires onPageSelected,
            // which moves the cursor and calls setHighTitle again; the direct call here also
            // covers a tap on the title of the page already shown.
            viewPager.setCurrentItem(index);
            setHighTitle(index);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The base class's request hooks are left empty; all loading goes through getMyRelationship
     * and its own callbacks.
     */
    @Override
    protected void requestData(int type) {

    }

    @Override
    protected void onRequestSuccess(int type, String result) {

    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {

    }
}
