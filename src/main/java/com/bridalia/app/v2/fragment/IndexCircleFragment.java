/*
 * Shows a three-tab feed of asks, articles and activities, each tab a pull-to-refresh list inside
 * a ViewPager, and opens detail, posting, search and profile screens from it. On creation each
 * tab's list is first filled from its greenDAO table and then refreshed over HTTP; only the ask
 * tab loads at once, and the other two load when first selected while empty. A pull-down resets a
 * tab's page counter to 1 and replaces its list, while scroll loading increments the counter and
 * appends. Each first-page success schedules a handler message that writes the in-memory list back
 * to that tab's DAO. The tab index (0 ask, 1 article, 2 activity) is shared state that selects the
 * list, adapter, error page, refresh label and click target, and the methods annotated for
 * JavaScript route their jumps through the same handler after a short delay.
 */
package com.bridalia.app.v2.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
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
import com.bridalia.app.v2.activities.ActDetailActivity;
import com.bridalia.app.v2.activities.ArtDetailActivity;
import com.bridalia.app.v2.activities.AskDetailActivity;
import com.bridalia.app.v2.activities.FriendProfileActivity;
import com.bridalia.app.v2.activities.LoginActivity;
import com.bridalia.app.v2.activities.PostArticleAskActivity;
import com.bridalia.app.v2.activities.SearchActivityV2;
import com.bridalia.app.v2.activities.V3IndexActivity;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.dao.CircleActDao;
import com.bridalia.app.v2.dao.CircleArtDao;
import com.bridalia.app.v2.dao.CircleAskDao;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseMyActivityEntity;
import com.bridalia.app.v2.entity.response.ResponseMyArticleEntity;
import com.bridalia.app.v2.entity.response.ResponseMyAskEntity;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v3.adapter.CircleAskListAdapter;
import com.bridalia.app.v3.adapter.MyActivityListAdapter;
import com.bridalia.app.v3.adapter.MyArticleListAdapter;
import com.bridalia.app.v3.entity.ActivityItem;
import com.bridalia.app.v3.entity.ArticleItem;
import com.bridalia.app.v3.entity.AskItem;
import com.bridalia.app.v3.views.SegmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 麦子圈主页面
 */
@SuppressLint("HandlerLeak")
public class IndexCircleFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public IndexCircleFragment() {
        // Required empty public constructor
    }

    /**
     * Resources of mContext, set in onCreateView; getAskImgListLayoutWidth, initTitles,
     * setHighTitle and initSystemBar all read it, so it must be assigned before any of them runs.
     */
    private Resources res;
    /**
     * Holds the greenDAO session; the three DAOs below come from it, one cached table per tab.
     */
    private GreenDAOManger daoManger;
    /**
     * Cache of the ask tab, read by initAskList and rewritten by the handler when message 6
     * carries obj 1.
     */
    private CircleAskDao askDao;
    /**
     * Cache of the article tab, read by initArtList and rewritten when message 6 carries obj 2.
     */
    private CircleArtDao artDao;
    /**
     * Cache of the activity tab, read by initActList and rewritten when message 6 carries obj 3.
     */
    private CircleActDao actDao;
    //请求参数需要account
    private AccountInfo account;

    /**
     * Hosts the three tab pages; selection changes reach MyOnPageChangeListener.
     */
    private ViewPager viewPager;
    /**
     * Cursor under the tab titles, slid by offset pixels per tab in onPageSelected.
     */
    private ImageView imageView;
    private TextView title1,title2,title3 ;
    /**
     * Tab titles indexed by tab, so setHighTitle can recolour all of them and then highlight one.
     */
    private TextView[] titles;

    private View errorPage1;
    private View errorPage2;
    private View errorPage3;
    /**
     * Per-tab error views, indexed like pullListViews so MyPullListener can hide the right one by
     * its type.
     */
    private View[] errorPages;

    /**
     * The three inflated page views in tab order, handed to IndexViewPagerAdapter.
     */
    private List<View> mPages;
    private ListView mListView1;
    private ListView mListView2;
    private ListView mListView3;
    //上下拉刷新专用工具
    private PullToRefreshListView mPullListView1;
    private PullToRefreshListView mPullListView2;
    private PullToRefreshListView mPullListView3;
    /**
     * Per-tab refresh views indexed 0 to 2; onClick, MyPullListener and the last-update helpers
     * reach a tab through this array, so initPullList must have filled it before they run.
     */
    private PullToRefreshListView[] pullListViews;

    /**
     * Adapters are created lazily by whichever comes first, the cache load or the first network
     * success, and reused afterwards.
     */
    private CircleAskListAdapter mAdapter1;
    private MyArticleListAdapter mAdapter2;
    private MyActivityListAdapter mAdapter3;
    /**
     * Backing lists for the three tabs; each adapter is built over the same list object and the
     * handler persists that same list, so clear and addAll here change both what is shown and what
     * is cached.
     */
    private List<AskItem> mItems1;
    private List<ArticleItem> mItems2;
    private List<ActivityItem> mItems3;

    /**
     * The plus icon toggles the menu, and the two shortcut icons open posting for an ask or an
     * article.
     */
    private ImageView circleAddImg,circleAsk,circleArticle;//发帖标识
    private SegmentView segView;

    /**
     * Handler message that toggles the post menu; the handler's other message, 6, saves a tab's
     * list.
     */
    private static final int WHAT_SHOW_POST_ICON = 16;

    /**
     * Page numbers per tab, starting at 1 and sent as the page query; a pull-down sets them back
     * to 1 and scroll loading increments them before the request.
     */
    private int currPageAsk = 1;
    private int currPageArt = 1;
    private int currPageAct = 1;
    /**
     * Horizontal step of the tab cursor in pixels, one third of the screen width, set in
     * initCursorLine.
     */
    private int offset = 0;

    //数据类型
    private static final int DATA_TYPE_ASK = 0;
    /**
     * These type values index the activity class array in jumpToDetail, so their order must stay
     * ask, article, activity.
     */
    private static final int DATA_TYPE_ARTICLE = 1;
    private static final int DATA_TYPE_ACTIVITY = 2;
    /**
     * Requested page size; after a non-empty load, a list whose length is a multiple of it is
     * treated as possibly having more.
     */
    private static final int PAGE_SIZE = 15;
    //加载数据的延迟
    private static final long LOAD_DATA_DELAY = 400;


    /**
     * Index of the selected tab; written only in onPageSelected and read by onClick, onItemClick
     * and the title listener.
     */
    private int currIndex = 0;
    /**
     * True while the post-menu animation runs; showCircleAdd ignores calls until onAnimationEnd
     * clears it.
     */
    private boolean isPlaying = false;
    //定义文字颜色
    private ColorStateList normalColor;
    /**
     * Refresh listener types; they equal the tab indices 0 to 2 passed to MyPullListener and the
     * positions in pullListViews and errorPages.
     */
    private static final int TYPE_ART = 1;
    private static final int TYPE_ASK = 0;
    private static final int TYPE_ACT = 2;

    /**
     * res and the DAOs are prepared before super.init(). initSystemBar and the label restore come
     * after it because they use titlebarView and pullListViews, which initTitlebar and
     * initPullList assign. All three saved labels are restored before initData starts loading the
     * ask tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LogUtil.d("BaseFragment", "IndexCareerFragment onCreateView() called");
        root = inflater.inflate(R.layout.fragment_index_circle, container, false);
        res = mContext.getResources();
        // 获取greenDao的Dao
        daoManger = new GreenDAOManger(mContext);
        askDao = daoManger.getDaoSession().getCircleAskDao();
        artDao = daoManger.getDaoSession().getCircleArtDao();
        actDao = daoManger.getDaoSession().getCircleActDao();
        // 初始化父类
        super.init();
        //初始化状态栏
        initSystemBar();
        //初始化账户
        account = AccountUtil.getLoginedAccount(mContext);
        // Restores each tab's saved last-updated label, or stamps the current time if none was
        // saved.
        setLastUpdateTimeFromCache(0);
        setLastUpdateTimeFromCache(1);
        setLastUpdateTimeFromCache(2);
        initData();
        return root;
    }
    //问答图片列表可用宽度

    private int getAskImgListLayoutWidth(){
        // Subtracts both side paddings, the small gap and the avatar from the screen width. With a
        // 1080 px screen, 30 px padding, a 15 px margin and a 120 px avatar it returns 1080 - 60 -
        // 15 - 120 = 885 px for the ask image row.
        int width = ScreenUtils.getScreenWidth(mContext);
        int padding = res.getDimensionPixelSize(R.dimen.gap_size_normal);
        int margin = res.getDimensionPixelSize(R.dimen.gap_size_small);
        int avatarSize = res.getDimensionPixelSize(R.dimen.avatar_min);
        return width - padding * 2 - margin - avatarSize;
    }
    /**
     * Creates the three backing lists only if missing, then loads only the ask tab; the article
     * and activity tabs wait until onPageSelected finds them empty.
     */
    private void initData(){
        LogUtil.d("BaseFragment", "初始化数据");
        if (mItems1 == null){mItems1 = new ArrayList<>(0);}
        if (mItems2 == null){mItems2 = new ArrayList<>(0);}
        if (mItems3 == null){mItems3 = new ArrayList<>(0);}
        initAskList();
    }
    //先显示数据库缓存，有网络时再刷新
    private void initAskList(){
        // Cache first. An empty table with a connection starts a refresh, and without one the
        // tab's error page is shown. A filled table is shown at once and still refreshed when
        // online. addAll appends to mItems1, so running this with items already present would list
        // the cached rows twice.
        List<AskItem> cacheList = askDao.loadAll();
        if (cacheList == null || cacheList.size() <= 0){
            if (NetworkUtil.isConnected(mContext)) {
                // Requests a pull-down on the refresh view after LOAD_DATA_DELAY; its listener,
                // MyPullListener(0), then resets the page to 1 and calls getAskList.
                mPullListView1.doPullRefreshing(true, LOAD_DATA_DELAY);
            }else{errorPage1.setVisibility(View.VISIBLE);}
        }else{
            //将数据库取得的数据填进集合中
            mItems1.addAll(cacheList);
            if (mAdapter1 == null){
                mAdapter1 = new CircleAskListAdapter(mContext,mItems1,getAskImgListLayoutWidth());
                mListView1.setAdapter(mAdapter1);
            }else{
                // An existing adapter is handed the same list again instead of being rebuilt.
                mAdapter1.notifyDataSetChanged(mItems1);
            }
            if (NetworkUtil.isConnected(mContext)) {
                mPullListView1.doPullRefreshing(true, LOAD_DATA_DELAY);
            }
        }
    }
    /**
     * Same cache-then-network sequence as initAskList for the article tab; reached from
     * onPageSelected only when mItems2 is empty.
     */
    private void initArtList(){
        List<ArticleItem> cacheList = artDao.loadAll();
        if (cacheList == null || cacheList.size() <= 0){
            if (NetworkUtil.isConnected(mContext)) {
                mPullListView2.doPullRefreshing(true, LOAD_DATA_DELAY);
            }else{errorPage2.setVisibility(View.VISIBLE);}
        }else{
            mItems2.addAll(cacheList);
            if (mAdapter2 == null){
                mAdapter2 = new MyArticleListAdapter(mContext,mItems2);
                mListView2.setAdapter(mAdapter2);
            }else{
                mAdapter2.notifyDataSetChanged(mItems2);
            }
            if (NetworkUtil.isConnected(mContext)) {
                mPullListView2.doPullRefreshing(true, LOAD_DATA_DELAY);
            }
        }
    }
    /**
     * Same sequence for the activity tab, reached when tab 2 is first shown with an empty mItems3.
     */
    private void initActList(){
        List<ActivityItem> cacheList = actDao.loadAll();
        if (cacheList == null || cacheList.size() <= 0){
            if (NetworkUtil.isConnected(mContext)) {
                mPullListView3.doPullRefreshing(true, LOAD_DATA_DELAY);
            }else{errorPage3.setVisibility(View.VISIBLE);}
        }else{
            mItems3.addAll(cacheList);
            if (mAdapter3 == null){
                mAdapter3 = new MyActivityListAdapter(mContext,mItems3);
                mListView3.setAdapter(mAdapter3);
            }else{
                mAdapter3.notifyDataSetChanged(mItems3);
            }
            if (NetworkUtil.isConnected(mContext)) {
                mPullListView3.doPullRefreshing(true, LOAD_DATA_DELAY);
            }
        }
    }

    /**
     * 每个接口都有一个listView的setadapter与notify
     */
    private void getAskList(){
        // Builds the ask request from the version code, the client tag, the current page and the
        // page size, plus the user id and UUID when an account was loaded at creation.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("androidVersion",String.valueOf(V3IndexActivity.vCode));
        params.addQueryStringParameter("client", "android");
        if (account != null){
            params.addQueryStringParameter("userId",String.valueOf(account.getUser_id()));
            params.addQueryStringParameter("UUID",String.valueOf(account.getUUID()));
        }
        params.addQueryStringParameter("page",String.valueOf(currPageAsk));
        params.addQueryStringParameter("pageSize",String.valueOf(PAGE_SIZE));
        HttpUtils http = new HttpUtils();
        // 不使用缓存
        http.configCurrentHttpCacheExpiry(0);
        // The request is asynchronous. currPageAsk is read again inside onSuccess rather than
        // captured here, so the callback sees the value current at completion time.
        http.send(HttpRequest.HttpMethod.GET, "https://api.example/v3/getAskList/",params,new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.d("BaseFragment", "JSON--->" + responseInfo.result);
                ResponseMyAskEntity re = null;
                try {
                    // A malformed body throws inside Gson; the error is logged and re stays null,
                    // which sends the flow to the failure branch below.
                    re = new Gson().fromJson(responseInfo.result, ResponseMyAskEntity.class);
                } catch (Exception e) {
                    LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                }
                // isSuccess is the server's own flag; a parsed body with it false is handled like
                // a parse failure.
                if (re != null && re.isSuccess()) {
                    // Rows are replaced only on page 1 and only when the page brings at least one
                    // row; later pages append.
                    List<AskItem> addList = re.getData().getList();
                    int addSize = addList.size();
                    if (addSize> 0) {
                        if (currPageAsk == 1){ //下拉刷新
                            mItems1.clear();
                        }
                        mItems1.addAll(addList);
                    }
                    // Creating the adapter here covers a first load that found the cache empty.
                    if (mAdapter1 == null){
                        mAdapter1 = new CircleAskListAdapter(mContext,mItems1,getAskImgListLayoutWidth());
                        mListView1.setAdapter(mAdapter1);
                    }else{
                        mAdapter1.notifyDataSetChanged(mItems1);
                    }
                    // Both completion calls are made whichever gesture started the load, so one
                    // path ends pull-down and scroll loading alike.
                    mPullListView1.onPullDownRefreshComplete();
                    mPullListView1.onPullUpRefreshComplete();
                    // Stamps and saves the current time as tab 0's last-updated label.
                    setLastUpdateTime(0);
                    // 满页时认为还有更多数据
                    if (mItems1.size() % PAGE_SIZE == 0 && addSize > 0){
                        // Example: page 1 returns 15 rows, so the size is 15 and 15 % 15 = 0,
                        // meaning more is expected. Page 2 returns 7 rows, the size is 22 with
                        // remainder 7, and loading stops. An empty page sets false through
                        // addSize.
                        mPullListView1.setHasMoreData(true);
                    }else{
                        mPullListView1.setHasMoreData(false);
                    }
                    // Only a first-page load is persisted. Message 6 with obj 1 makes the handler
                    // hand mItems1 to askDao after LOAD_DATA_DELAY.
                    if (currPageAsk == 1){
                        Message msg = mHandler.obtainMessage();
                        msg.what = 6;
                        msg.obj = 1;
                        mHandler.sendMessageDelayed(msg,LOAD_DATA_DELAY);
                    }
                }else{
                    // Server failure or unparsable body: both refresh states are ended, and the
                    // server message is shown when it has one, otherwise the generic load-failed
                    // text.
                    mPullListView1.onPullDownRefreshComplete();
                    mPullListView1.onPullUpRefreshComplete();
                    if (re != null && !TextUtils.isEmpty(re.getMessage())){
                        mListener.showToast(String.valueOf(re.getMessage()));
                    }else{
                        mListener.showToast("数据加载失败");
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure leaves the list and the page counter as they are; only the
                // refresh indicators are closed.
                mListener.showToast("数据加载失败");
                mPullListView1.onPullDownRefreshComplete();
                mPullListView1.onPullUpRefreshComplete();
            }
        });
    }
    /**
     * Article counterpart of getAskList, using the same parameters with currPageArt; a success
     * updates tab 1's label.
     */
    private void getArtList(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("androidVersion",String.valueOf(V3IndexActivity.vCode));
        params.addQueryStringParameter("client", "android");
        if (account != null){
            params.addQueryStringParameter("userId",String.valueOf(account.getUser_id()));
            params.addQueryStringParameter("UUID",String.valueOf(account.getUUID()));
        }
        params.addQueryStringParameter("page",String.valueOf(currPageArt));
        params.addQueryStringParameter("pageSize",String.valueOf(PAGE_SIZE));

        HttpUtils http = new HttpUtils();
        // 不使用缓存
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, "https://api.example/v3/getArticleList/",params,new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.d("BaseFragment", "JSON--->" + responseInfo.result);
                ResponseMyArticleEntity re = null;
                try {
                    re = new Gson().fromJson(responseInfo.result, ResponseMyArticleEntity.class);
                } catch (Exception e) {
                    LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                }
                if (re != null && re.isSuccess()) {
                    List<ArticleItem> addList = re.getData().getList();
                    // The same replace-on-page-1 and append-otherwise rule as the ask tab, applied
                    // to mItems2.
                    int addSize = addList.size();
                    if (addSize > 0) {
                        if (currPageArt == 1){ //下拉刷新
                            mItems2.clear();
                        }
                        mItems2.addAll(addList);
                    }
                    if (mAdapter2 == null){
                        mAdapter2 = new MyArticleListAdapter(mContext,mItems2);
                        mListView2.setAdapter(mAdapter2);
                    }else{
                        mAdapter2.notifyDataSetChanged(mItems2);
                    }
                    mPullListView2.onPullDownRefreshComplete();
                    mPullListView2.onPullUpRefreshComplete();
                    setLastUpdateTime(1);
                    // The same fullness test as the ask tab: 15 rows after page 1 allow more, and
                    // 22 after page 2 do not.
                    if (mItems2.size() % PAGE_SIZE == 0 && addSize > 0){
                        mPullListView2.setHasMoreData(true);
                    }else{
                        mPullListView2.setHasMoreData(false);
                    }
                    // obj 2 selects artDao when the handler saves the list.
                    if (currPageArt == 1){
                        Message msg = mHandler.obtainMessage();
                        msg.what = 6;
                        msg.obj = 2;
                        mHandler.sendMessageDelayed(msg,LOAD_DATA_DELAY);
                    }

                }else{
                    mPullListView2.onPullDownRefreshComplete();
                    mPullListView2.onPullUpRefreshComplete();
                    if (re != null && !TextUtils.isEmpty(re.getMessage())){
                        mListener.showToast(String.valueOf(re.getMessage()));
                    }else{
                        mListener.showToast("数据加载失败");
                    }
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                mListener.showToast("数据加载失败");
                mPullListView2.onPullDownRefreshComplete();
                mPullListView2.onPullUpRefreshComplete();
            }
        });
    }
    /**
     * Activity counterpart, using currPageAct, tab 2's label and message obj 3.
     */
    private void getActList(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("androidVersion",String.valueOf(V3IndexActivity.vCode));
        params.addQueryStringParameter("client", "android");
        if (account != null){
            params.addQueryStringParameter("userId",String.valueOf(account.getUser_id()));
            params.addQueryStringParameter("UUID",String.valueOf(account.getUUID()));
        }
        params.addQueryStringParameter("page",String.valueOf(currPageAct));
        params.addQueryStringParameter("pageSize",String.valueOf(PAGE_SIZE));

        HttpUtils http = new HttpUtils();
        // 不使用缓存
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, "https://api.example/v3/getActivityList/",params,new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.d("BaseFragment", "JSON--->" + responseInfo.result);
                ResponseMyActivityEntity re = null;
                try {
                    re = new Gson().fromJson(responseInfo.result, ResponseMyActivityEntity.class);
                } catch (Exception e) {
                    LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                }
                if (re != null && re.isSuccess()) {
                    List<ActivityItem> addList = re.getData().getList();
                    int addSize = addList.size();
                    if (addSize > 0) {
                        if (currPageAct == 1){ //下拉刷新
                            mItems3.clear();
                        }
                        mItems3.addAll(addList);
                    }


                    if (mAdapter3 == null){
                        mAdapter3 = new MyActivityListAdapter(mContext,mItems3);
                        mListView3.setAdapter(mAdapter3);
                    }else{
                        mAdapter3.notifyDataSetChanged(mItems3);
                    }
                    mPullListView3.onPullDownRefreshComplete();
                    mPullListView3.onPullUpRefreshComplete();
                    setLastUpdateTime(2);
                    // Decides from the combined length of mItems3 and this page's size whether
                    // scroll loading may continue.
                    if (mItems3.size() % PAGE_SIZE == 0 && addSize > 0){
                        mPullListView3.setHasMoreData(true);
                    }else{
                        mPullListView3.setHasMoreData(false);
                    }
                    // obj 3 selects actDao when the handler saves the list.
                    if (currPageAct == 1){
                        Message msg = mHandler.obtainMessage();
                        msg.what = 6;
                        msg.obj = 3;
                        mHandler.sendMessageDelayed(msg,LOAD_DATA_DELAY);
                    }

                }else{
                    mPullListView3.onPullDownRefreshComplete();
                    mPullListView3.onPullUpRefreshComplete();
                    if (re != null && !TextUtils.isEmpty(re.getMessage())){
                        mListener.showToast(String.valueOf(re.getMessage()));
                    }else{
                        mListener.showToast("数据加载失败");
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mListener.showToast("数据加载失败");
                mPullListView3.onPullDownRefreshComplete();
                mPullListView3.onPullUpRefreshComplete();
            }
        });
    }

    //发帖后返回时按需刷新
    @Override
    public void onResume() {
        // Flags stored in shared preferences ask for the ask or article list to be reloaded when
        // the fragment comes back; the activity tab has no such flag.
        super.onResume();
        // A failed read, such as a stored value that is not a Boolean, is swallowed, and the flags
        // are still reset below.
        try {
            boolean askb = (Boolean) SharedPreferencesUtil.getParam(mContext, "NEED_REFRESH_ASK_LIST", false);
            boolean artb = (Boolean) SharedPreferencesUtil.getParam(mContext, "NEED_REFRESH_ART_LIST", false);
            if (askb) {
                mPullListView1.doPullRefreshing(true, LOAD_DATA_DELAY);
            }
            if (artb){
                mPullListView2.doPullRefreshing(true, LOAD_DATA_DELAY);
            }
        } catch (Exception e) {
        }
        // Both flags are cleared on every resume, so each request causes one refresh only.
        SharedPreferencesUtil.setParam(mContext, "NEED_REFRESH_ART_LIST", false);
        SharedPreferencesUtil.setParam(mContext, "NEED_REFRESH_ASK_LIST", false);
    }


    // 初始化标题栏
    @Override
    protected void initTitlebar() {
        // titlebarView, titleBtnRight and titleTxtCenter are not declared here and come from
        // BaseFragment; the search button's clicks go to onClick.
        titlebarView = root.findViewById(R.id.titlebar_index);
        titleBtnRight = (ImageView) titlebarView.findViewById(R.id.titlebtn_right);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center);
        titleBtnRight.setOnClickListener(this);
        titleTxtCenter.setText("麦子圈");
        segView = (SegmentView) root.findViewById(R.id.circle_seg_view);
        // Segment clicks only show a toast with the position; they do not switch pages.
        segView.setOnSegmentViewClickListener(
                new SegmentView.onSegmentViewClickListener() {
                    @Override
                    public void onSegmentViewClick(View v, int position) {
                        mListener.showToast("position:" + position);
                    }
                }
        );
        LogUtil.d("BaseFragment", "initTitlebar complete");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        // Every page's error view shares one id, so a tap on it refreshes whichever tab is
        // current, with no delay.
        switch (v.getId()) {
            case R.id.net_error_layout_index_circle_page:
                pullListViews[currIndex].doPullRefreshing(true,0);
                break;
            case R.id.img_circle_ask:
                jumpToPost("TYPE_ASK");
                break;
            case R.id.img_circle_article:
                jumpToPost("TYPE_ARTICLE");
                break;
            case R.id.img_circle_add: //加号
                // The toggle runs as handler message 16, the same path jumpToPost uses for its
                // delayed collapse.
                mHandler.sendEmptyMessage(WHAT_SHOW_POST_ICON);
                break;
            case R.id.titlebtn_right: //搜索
                Intent searchIntent = new Intent(mContext, SearchActivityV2.class);
                searchIntent.putExtra("order", 1);
                mContext.startActivity(searchIntent);
                break;
            default:
                break;
        }
    }
    //未登录时跳转登录，否则跳转发帖
    private void jumpToPost(String type) {
        // Login state is read fresh here rather than from the account field, so a login made after
        // creation counts; POST_TYPE is passed to either screen.
        Intent intent;
        if (AccountUtil.getLoginedAccount(mContext) == null){
            intent = new Intent(mContext, LoginActivity.class);
        }else{
            intent = new Intent(mContext, PostArticleAskActivity.class);
        }
        intent.putExtra("POST_TYPE",type);
        // After the screen starts, a toggle is queued 200 ms later, which collapses the menu when
        // it was expanded.
        mContext.startActivity(intent);
        //切换加号按钮状态
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_POST_ICON,200);
    }
    //加号按钮的展开/收起动画
    private void showCircleAdd(){
        // The expanded state lives in the plus icon's content description. "0" means collapsed and
        // takes the expand branch. Any other value, including a missing description read as
        // "null", takes the collapse branch.
        if(!isPlaying){
            isPlaying = true;
            //获取显示图片的标识符
            String flag = String.valueOf(circleAddImg.getContentDescription());
            // Offsets scale with the icon width. With a 100 px plus icon, the ask icon moves 130
            // px left and the article icon 130 px up, while the plus rotates 45 degrees
            // counter-clockwise.
            float rotationVal = -45, transVal = -circleAddImg.getWidth() * 1.3f, scaleVal = 0.4f;
            ObjectAnimator imgRotation;//加号旋转
            ObjectAnimator askTrans, articleTrans;//问答与文章水平与竖直方向的偏移
            ObjectAnimator askScale, articleScale;//分别渐变
            if ("0".equals(flag)){
                circleAddImg.setContentDescription("1");
                imgRotation = ObjectAnimator.ofFloat(circleAddImg, "rotation", 0f, rotationVal);
                askTrans = ObjectAnimator.ofFloat(circleAsk, "translationX", 0f, transVal);
                articleTrans = ObjectAnimator.ofFloat(circleArticle, "translationY", 0f, transVal);
                // The scale animators change alpha: the shortcuts fade from 0.4 to full opacity
                // when expanding and back to 0.4 when collapsing.
                askScale = ObjectAnimator.ofFloat(circleAsk, "alpha", scaleVal, 1f);
                articleScale = ObjectAnimator.ofFloat(circleArticle, "alpha", scaleVal, 1f);
            }else{
                circleAddImg.setContentDescription("0");
                imgRotation = ObjectAnimator.ofFloat(circleAddImg, "rotation", rotationVal, 0f);
                askTrans = ObjectAnimator.ofFloat(circleAsk, "translationX", transVal, 0f);
                articleTrans = ObjectAnimator.ofFloat(circleArticle, "translationY", transVal, 0f);
                askScale = ObjectAnimator.ofFloat(circleAsk, "alpha", 1f, scaleVal);
                articleScale = ObjectAnimator.ofFloat(circleArticle, "alpha", 1f, scaleVal);
            }
            AnimatorSet animSet = new AnimatorSet();
            // All five animators run together for 220 ms.
            animSet.play(imgRotation).with(askTrans).with(articleTrans).with(askScale).with(articleScale);//同时播放
            animSet.setDuration(220);
            animSet.start();
            // The listener is attached right after start(); its end callback comes later on the
            // same thread, and clearing isPlaying there lets the next toggle through.
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isPlaying = false;
                }
            });
        }
    }
    // JS调用跳转详情方法--问答详情
    @JavascriptInterface
    public void jumpAskDetail(String id) {
        // The ask, article and activity bridges differ only in the type index that picks the
        // detail screen in jumpToDetail; only articles pass an image URL.
        jumpToDetail(DATA_TYPE_ASK, id, null);
    }
    //JS调用跳转详情方法--文章详情
    @JavascriptInterface
    public void jumpArticleDetail(String id, String img) {
        jumpToDetail(DATA_TYPE_ARTICLE, id, img);
    }
    //跳转活动部分
    @JavascriptInterface
    public void jumpActivityDetail(String id) {
        jumpToDetail(DATA_TYPE_ACTIVITY, id, null);
    }
    //跳转好友个人中心，不跳转自己
    @JavascriptInterface
    public void jumpFriendProfile(final long userId){
        // Skips the jump when the id equals the account loaded at creation; with no account, every
        // id opens the profile. The start is posted through mHandler with a 100 ms delay, so it
        // runs on the handler's thread rather than the JavaScript bridge thread.
        LogUtil.d("BaseFragment", "跳转好友个人中心,id:" + userId);
        //排除自己的userid
        if (account == null || (account.getUser_id() != userId)){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, FriendProfileActivity.class);
                    intent.putExtra("TARGET_ID",userId);
                    mContext.startActivity(intent);
                }
            },100);

        }
    }
    //延迟跳转详情页
    private void jumpToDetail(final int type, final String id ,final String imgUrl) {
        // A null or empty id only shows a toast; otherwise type must be 0, 1 or 2 to index the
        // class array.
        if (TextUtils.isEmpty(id)) {
            mListener.showToast("目标ID为空");
        }
        else {
            Class<?>[] cls = new Class<?>[]{AskDetailActivity.class, ArtDetailActivity.class, ActDetailActivity.class};
            final Intent detailIntent = new Intent(mContext, cls[type]);
            detailIntent.putExtra("TARGET_ID", id);
            // The image extra is added only for a non-empty URL, which among the bridges comes
            // only from the article case.
            if(!TextUtils.isEmpty(imgUrl)){
                detailIntent.putExtra("TARGET_IMG",imgUrl);
            }
            // Delayed by 100 ms through the handler, like the profile jump.
            mHandler.postDelayed(new  Runnable(){
                @Override
                public void run() {
                    mContext.startActivity(detailIntent);
                }
            },100);
        }
    }


    @JavascriptInterface
    public void startFunction() {
        // Shows the same text twice, as a toast and as a dialog whose single button dismisses it.
        mListener.showToast("通过JS调用了Java中的方法");
        AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
        ab.setTitle("提示");
        ab.setMessage("通过JS调用了Java中的方法");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ab.create().show();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initComponent() {
        // The plus icon and both shortcuts send clicks to onClick. initViewPager also builds the
        // refresh lists, so pullListViews and errorPages exist once this method returns.
        circleAddImg = (ImageView) root.findViewById(R.id.img_circle_add);
        circleAsk = (ImageView) root.findViewById(R.id.img_circle_ask);
        circleArticle = (ImageView) root.findViewById(R.id.img_circle_article);

        circleAddImg.setOnClickListener(this);
        circleAsk.setOnClickListener(this);
        circleArticle.setOnClickListener(this);
        initCursorLine();
        initViewPager();
        initTitles();


    }

    private void initCursorLine(){
        /**
         * 游标及每页的偏移量
         */
        imageView = (ImageView) root.findViewById(R.id.cursor);
        // Each tab takes a third of the screen: on a 1080 px screen offset is 360, so selecting
        // tab 2 puts the cursor 720 px from the left.
        offset = ScreenUtils.getScreenWidth(mContext)/3;

    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager(){
        viewPager = (ViewPager) root.findViewById(R.id.vp_info_center_course);
        mPages = new ArrayList<View>();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // All three pages use the same layout. Each page has its own list and error view, which
        // initPullList finds inside the page rather than in root because the ids repeat.
        View mPage1 = inflater.inflate(R.layout.circle_page_common, null);
        View mPage2 = inflater.inflate(R.layout.circle_page_common, null);
        View mPage3 = inflater.inflate(R.layout.circle_page_common, null);

        mPages.add(mPage1);
        mPages.add(mPage2);
        mPages.add(mPage3);

        viewPager.setAdapter(new IndexViewPagerAdapter(mPages));
        viewPager.setCurrentItem(0);
        // The listener is an inner class so it can update currIndex and trigger the lazy tab
        // loads.
        viewPager.setOnPageChangeListener(new IndexCircleFragment.MyOnPageChangeListener());
        initPullList();
    }

    /**
     * 初始化刷新页
     */
    private void initPullList(){
        //滑块1
        View p1 = mPages.get(0);
        // The pull-up gesture is disabled and scroll loading is enabled for every tab.
        mPullListView1 = (PullToRefreshListView)p1.findViewById(R.id.lv_circle_list);
        mPullListView1.setPullLoadEnabled(false);
        mPullListView1.setScrollLoadEnabled(true);
        // Listener type 0 equals TYPE_ASK, tying this view to getAskList.
        mPullListView1.setOnRefreshListener(new MyPullListener(0));
        errorPage1 = p1.findViewById(R.id.net_error_layout_index_circle_page);
        errorPage1.setOnClickListener(this);
        // Dividers are removed by zero height and a null drawable. The fragment itself handles
        // item clicks for all three lists and picks the tab by currIndex.
        mListView1 = mPullListView1.getRefreshableView();
        mListView1.setDividerHeight(0);
        mListView1.setDivider(null);
        //listView点击事件
        mListView1.setOnItemClickListener(this);



        //滑块2
        View p2 = mPages.get(1);
        mPullListView2 = (PullToRefreshListView)p2.findViewById(R.id.lv_circle_list);
        mPullListView2.setPullLoadEnabled(false);
        mPullListView2.setScrollLoadEnabled(true);

        // Listener type 1 equals TYPE_ART, tying this view to getArtList.
        mPullListView2.setOnRefreshListener(new MyPullListener(1));
        errorPage2 = p2.findViewById(R.id.net_error_layout_index_circle_page);
        errorPage2.setOnClickListener(this);
        mListView2 = mPullListView2.getRefreshableView();
        mListView2.setDividerHeight(0);
        mListView2.setDivider(null);
        mListView2.setOnItemClickListener(this);


        //滑块3
        View p3 = mPages.get(2);
        mPullListView3 = (PullToRefreshListView)p3.findViewById(R.id.lv_circle_list);
        mPullListView3.setPullLoadEnabled(false);
        mPullListView3.setScrollLoadEnabled(true);

        // Listener type 2 equals TYPE_ACT, tying this view to getActList.
        mPullListView3.setOnRefreshListener(new MyPullListener(2));
        errorPage3 = p3.findViewById(R.id.net_error_layout_index_circle_page);
        errorPage3.setOnClickListener(this);
        mListView3 = mPullListView3.getRefreshableView();
        mListView3.setDividerHeight(0);
        mListView3.setDivider(null);
        mListView3.setOnItemClickListener(this);

        // The arrays let tab-indexed code reach a page's views without a switch.
        pullListViews = new PullToRefreshListView[3];
        pullListViews[0] = mPullListView1;
        pullListViews[1] = mPullListView2;
        pullListViews[2] = mPullListView3;

        errorPages = new View[3];
        errorPages[0] = errorPage1;
        errorPages[1] = errorPage2;
        errorPages[2] = errorPage3;
    }
    //三个页面标题
    private void initTitles(){
        title1 = (TextView) root.findViewById(R.id.circle_tab_title_1);
        title2 = (TextView) root.findViewById(R.id.circle_tab_title_2);
        title3 = (TextView) root.findViewById(R.id.circle_tab_title_3);
        titles = new TextView[3];
        titles[0] = title1;
        titles[1] = title2;
        titles[2] = title3;
        // The string array must hold at least three titles; each title gets a listener holding its
        // own index.
        String[] titleArr = res.getStringArray(R.array.circle_page_title);
        int c = 0;
        for(TextView t : titles){
            t.setText(titleArr[c]);
            t.setOnClickListener(new IndexCircleFragment.MyPagerTitleListener(c));
            c++;
        }
    }
    //高亮当前页标题
    private void setHighTitle(final int position) {
        // Recolours 300 ms later through the handler. Every title gets the normal colour state
        // list, or plain gray if loading it failed, and then the title at position turns blue.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The colour list is parsed from XML once; after a failed parse normalColor stays
                // null, so the next call tries again.
                if (normalColor == null) {
                    try {
                        XmlResourceParser xrp1 = res.getXml(R.drawable.color_order_click);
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
    //根据当前页不同点击不同跳转
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is inferred from currIndex, not from parent, so the click is taken to come from
        // the visible tab; ids go to the detail screen as strings.
        Intent intent;
        switch (currIndex){
            case 0:
                AskItem ask = (AskItem) mAdapter1.getItem(position);
                intent = new Intent(mContext, AskDetailActivity.class);
                intent.putExtra("TARGET_ID",String.valueOf(ask.getAsk_id()));
                mContext.startActivity(intent);
                break;
            case 1:
                ArticleItem art = (ArticleItem) mAdapter2.getItem(position);
                intent = new Intent(mContext, ArtDetailActivity.class);
                intent.putExtra("TARGET_ID",String.valueOf(art.getArticle_id()));
                mContext.startActivity(intent);
                break;
            case 2:
                ActivityItem act = (ActivityItem) mAdapter3.getItem(position);
                intent = new Intent(mContext, ActDetailActivity.class);
                intent.putExtra("TARGET_ID",String.valueOf(act.getActivity_id()));
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * 滑动时mPager一些监听处理
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The animation starts from the old tab's position, so currIndex is updated only after
            // it is built. Moving from tab 0 to tab 2 with offset 360 slides the cursor from 0 to
            // 720 px.
            Animation animation = new TranslateAnimation(offset * currIndex, offset * position,
                    0,
                    0);
            currIndex = position;
            // Fill-after keeps the cursor drawn at the end position, since a view animation does
            // not move the view itself.
            animation.setFillAfter(true);
            animation.setDuration(200);
            imageView.startAnimation(animation);
            setHighTitle(position);
            // Empty tabs load on first show. Tab 0 goes straight to a refresh because initAskList
            // already ran at creation, while tabs 1 and 2 check their cache first.
            if (position == 0 && mItems1.size() == 0){
                mPullListView1.doPullRefreshing(true, LOAD_DATA_DELAY);
            }else if (position == 1 && mItems2.size() == 0){
                initArtList();
            }else if (position == 2 && mItems3.size() == 0){
                initActList();
            }
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }
    /**
     * 标题点击事件，双击当前标题回到顶部
     */
    private class MyPagerTitleListener implements View.OnClickListener {
        private int index = 0 ;

        public MyPagerTitleListener(int i) {
            index = i ;
        }
        @Override
        public void onClick(View v) {
            // A second tap on the current tab's title within 1000 ms of the previous such tap
            // scrolls that list to the top; taps at 5000 and 5600 ms give a delay of 600. The time
            // is shared by all titles and updated only on taps of the current title, so the first
            // such tap compares with 0 and never scrolls.
            if (currIndex == index) {
                long delay = System.currentTimeMillis()-lastClickTitleTime;
                lastClickTitleTime = System.currentTimeMillis();
                if (delay <= 1000){
                    switch (index){
                        case 0:
                            mListView1.setSelection(0);
                            break;
                        case 1:
                            mListView2.setSelection(0);
                            break;
                        case 2:
                            mListView3.setSelection(0);
                            break;
                    }
                }
            } else {
                // Tapping another title switches the page; onPageSelected then also calls
                // setHighTitle.
                viewPager.setCurrentItem(index);
                setHighTitle(index);
            }
        }
    }
    //上下拉刷新处理
    private class MyPullListener implements PullToRefreshBase.OnRefreshListener<ListView> {

        /**
         * The tab this listener serves, also used to index pullListViews and errorPages.
         */
        private int type = TYPE_ASK;

        public MyPullListener(int type){
            this.type = type;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            //首先判断网络，无网络时有已有数据则隐藏错误页
            boolean isConnected = NetworkUtil.isConnected(mContext);
            // Offline, the pull-down is closed, and below the error page is hidden if rows are
            // already shown or shown if the tab is empty. Online, the error page is hidden, the
            // page is reset to 1 and the request is sent.
            if (!isConnected){
                mListener.showToast(getString(R.string.txt_network_error));
                pullListViews[type].onPullDownRefreshComplete();
            }else{
                errorPages[type].setVisibility(View.GONE);
            }
            switch (type){
                case TYPE_ACT:
                    if (isConnected){
                        currPageAct = 1;
                        getActList();
                    }else{
                        if (mItems3 != null && mItems3.size() > 0){
                            errorPage3.setVisibility(View.GONE);
                        }else{
                            errorPage3.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case TYPE_ART:
                    if (isConnected){
                        currPageArt = 1;
                        getArtList();
                    }else{
                        if (mItems2 != null  && mItems2.size() > 0){
                            errorPage2.setVisibility(View.GONE);
                        }else{
                            errorPage2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case TYPE_ASK:
                    if (isConnected){
                        currPageAsk = 1;
                        getAskList();
                    }else{
                        if (mItems1 != null && mItems1.size() > 0){
                            errorPage1.setVisibility(View.GONE);
                        }else{
                            errorPage1.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Offline closes the scroll load with a toast. Online increments the page before
            // requesting, so the request asks for the next page.
            if (!NetworkUtil.isConnected(mContext)){
                mListener.showToast(getString(R.string.txt_network_error));
                pullListViews[type].onPullUpRefreshComplete();
            }else{
                switch (type) {
                    case TYPE_ACT:
                        currPageAct++;
                        getActList();
                        break;
                    case TYPE_ART:
                        currPageArt++;
                        getArtList();
                        break;
                    case TYPE_ASK:
                        currPageAsk++;
                        getAskList();
                        break;
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void initSystemBar(){
        // From API 19 the status bar is translucent, so the title bar grows by the status bar
        // height and pads its content down. A 144 px bar with a 72 px status bar becomes 216 px
        // tall with 72 px of top padding.
        if (Build.VERSION.SDK_INT >= 19) {
            ScreenUtils.setTranslucentStatus(true, getActivity());
            ViewGroup.LayoutParams lp = titlebarView.getLayoutParams();
            int height = res.getDimensionPixelSize(R.dimen.theme_titlebar_height);
            int top = ScreenUtils.getStatusHeight(mContext);
            lp.height = height + top;
            titlebarView.setPadding(0, top, 0, 0);
        }
    }


    /**
     * Time of the last tap on the current tab's title, shared by all MyPagerTitleListener
     * instances.
     */
    private long lastClickTitleTime = 0;

    /*********************************************
     * 保存列表数据与切换发帖按钮
     ********************************************/
    @SuppressWarnings("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 16 toggles the post menu. Message 6 hands a tab's list to its DAO through
            // coverList, with obj 1, 2 or 3 for ask, article and activity, one more than the tab
            // index.
            switch (msg.what) {
                case WHAT_SHOW_POST_ICON:
                    showCircleAdd();
                    break;
                case 6:
                    int type = (Integer) msg.obj;
                    if (type == 1){
                        askDao.coverList(mItems1);
                    }else if (type == 2){
                        artDao.coverList(mItems2);
                    }else if (type == 3){
                        actDao.coverList(mItems3);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void setLastUpdateTimeFromCache(final int type){
        // The key is v3_lastUpdateTime_ plus the runtime class's simple name and the tab, for
        // example v3_lastUpdateTime_IndexCircleFragment_1 for articles.
        String temp = (String)SharedPreferencesUtil.getParam(mContext, "v3_lastUpdateTime_" + this.getClass().getSimpleName()+"_"+type, "");
        LogUtil.d("BaseFragment", "cache time:" + temp);
        // With no saved label the current time is stamped, so a tab never shows an empty label,
        // even before its first load.
        if (temp.isEmpty()){
            setLastUpdateTime(type);
        }else{
            pullListViews[type].setLastUpdatedLabel(temp);
        }
    }

    private void setLastUpdateTime(final int type){
        LogUtil.d("BaseFragment", "setLastUpdateTime called");
        // Formats the current time with PullRefreshUtil, shows it on the tab's refresh view and
        // saves it under the key that setLastUpdateTimeFromCache reads.
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        pullListViews[type].setLastUpdatedLabel(text);
        SharedPreferencesUtil.setParam(mContext, "v3_lastUpdateTime_" + this.getClass().getSimpleName() + "_" + type, text);
    }
}
