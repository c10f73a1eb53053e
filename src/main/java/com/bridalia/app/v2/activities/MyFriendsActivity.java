/*
 * Shows the logged-in user's friends, follows and fans on three swipeable pages, each a
 * pull-to-refresh list with a tab title carrying a count and an empty placeholder. onCreate sends
 * a logged-out user to login; otherwise it builds the views, restores the last-update label and
 * starts loading through initData. One JSON response, parsed in onRequestSuccess, fills all three
 * lists at once, and both the success and failure callbacks end the refresh state on every list.
 * Page index 0, 1, 2 (friends, follows, fans) is shared by the title, list, adapter and item
 * arrays, and currIndex, kept by the page listener, tells onItemClick which adapter the tapped row
 * belongs to.
 */
package com.bridalia.app.v2.activities;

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
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.adapter.V4FriendsListAdapter;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4User;
import com.bridalia.app.v4.http.response.V4ResContact;
import com.bridalia.app.v4.utils.V4AccountUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表Activity
 */
public class MyFriendsActivity extends BaseActivityV4 implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	/**
	 * Request type codes for requestData; loading goes through TYPE_FRIEND, and the response
	 * handled in onRequestSuccess fills all three pages together.
	 */
	private static final int TYPE_FRIEND = 0;
	private static final int TYPE_FOLLOW = 1;
	private static final int TYPE_FANS = 2;
	
    private static final String CURR_TITLE = "我的好友";
    
    /**
     * The three inflated pages in order friends, follows, fans; this index order is the one used
     * by titles, pullListViews, currIndex and the switch in onItemClick.
     */
    private List<View> mPages;

    private ImageView imageView;
    private ViewPager viewPager;
    private TextView title1;
    private TextView	title2;
    private TextView	title3;
    
    /**
     * Parsed from R.xml.color_order_click on the first setHighTitle run and cached; it stays null
     * if parsing throws, and then titles fall back to R.color.gray.
     */
    private ColorStateList normalColor;
    private Resources res;
    
    /**
     * One third of the screen width in pixels, the width of one tab; the cursor sits at offset
     * times the page index, so on a 1080-pixel screen page 2 puts it at 720.
     */
    private int offset = 0;//动画图片偏移量
    /**
     * Changed only in onPageSelected; onItemClick reads it to pick the adapter, so it has to match
     * the visible page.
     */
    private int currIndex = 0;//当前页卡编号
    
    private View empty_1;
    private View empty_2;
    private View empty_3;
    
    private TextView[] titles;
    /**
     * Loaded from R.array.my_friends_title and indexed alongside titles, so the array needs at
     * least three entries.
     */
    private String[] titleArr;
    
    private PullToRefreshListView mPullListView_1;
    private PullToRefreshListView mPullListView_2;
    private PullToRefreshListView mPullListView_3;
    private PullToRefreshListView[] pullListViews;
    
    private ListView mListView_1;
    private ListView mListView_2;
    private ListView mListView_3;
    
    /**
     * Set to empty lists in initData and later replaced wholesale by the lists taken from the
     * response in the setXxxList methods.
     */
    private List<V4User> mItems_1;
    private List<V4User> mItems_2;
    private List<V4User> mItems_3;
    
    /**
     * Each adapter is created on the first non-empty list for its page and reused afterwards
     * through notifyDataSetChanged(list).
     */
    private V4FriendsListAdapter mAdapter_1;
    private V4FriendsListAdapter mAdapter_2;
    private V4FriendsListAdapter mAdapter_3;
    
    /**
     * Used only to delay the tab color change through postDelayed; created with the no-argument
     * constructor, it posts to the thread that builds the activity, the main thread, so the
     * runnable may touch views.
     */
    private Handler mHandler = new Handler() {
                
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        } 
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        mAccount = V4AccountUtil.getLoginedAccount(this);
        // Without a logged-in account the login flow starts and none of the views or data are set
        // up.
        if(mAccount == null) {
            startLoginForAuthorization("请先登录", true);
        } else {
        	// res must be set before the tab titles are built, because initTitles reads the title
        	// array from it.
        	res = getResources();
            super.init();
            // Reads the three pull lists, which are assigned only in initPullList, so the views
            // must already exist here.
            setLastUpdateTimeFromCache();
            
            initData();
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The flag defaults to false when absent; it is cleared before reloading so one request to
    	// refresh causes one reload.
    	boolean needRefresh = (Boolean)SharedPreferencesUtil.getParam(this, "NEED_REFRESH_FRIENDS_LIST", false);
    	if(needRefresh){
    		SharedPreferencesUtil.setParam(this, "NEED_REFRESH_FRIENDS_LIST", false);
    		initData();
    	}
    }

    /**
     * Replaces only null item lists with empty ones, so a repeat call from onResume or the network
     * retry keeps lists already loaded, then asks for the data.
     */
    private void initData() {
        LogUtil.d(TAG, "初始化数据");
        if(mItems_1 == null){
        	mItems_1 =  new ArrayList<V4User>(0);
        }
        if(mItems_2 == null){
        	mItems_2 =  new ArrayList<V4User>(0);
        }
        if(mItems_3 == null){
        	mItems_3 =  new ArrayList<V4User>(0);
        }
        requestData(TYPE_FRIEND);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        // Tapping the no-network layout retries only when a connection exists; otherwise the error
        // layout stays shown.
        case R.id.net_error_layout_career_detail: // 无网络情况
            if(NetworkUtil.isConnected(this)) {
                displayNetErrorLayout(false);
                initData();
            } else {
                displayNetErrorLayout(true);
            }
            break;
        case R.id.titlebtn_left_act: // 回到上一个界面
            finish();
            break;
        }
    }
    
    @Override
    protected void initTitlebar() {
        // Fills the base class's title bar fields and routes the left button to onClick, where it
        // finishes the activity.
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");
    }
    
    @Override
    protected void initComponent() {
        // 无网络布局
        netErrorLayout = findViewById(R.id.net_error_layout_career_detail);
        netErrorLayout.setOnClickListener(this);
        // 选项卡
        initCursorLine();
        // initViewPager also creates the pull lists through initPullList, so it runs before
        // anything that reads them.
        initViewPager();
        initTitles();
    }
    
    private void initCursorLine() {
        imageView = (ImageView) findViewById(R.id.cursor);
        // Integer division drops the remainder, e.g. 1081 / 3 gives 360.
        offset = ScreenUtils.getScreenWidth(MyFriendsActivity.this)/3;// 获取分辨率宽度
    }
    
    private void initViewPager() {
    	viewPager = (ViewPager) findViewById(R.id.vp_friends_detail);
        mPages = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        // The same layout is inflated three times, so each page has its own empty view and list
        // with identical ids, found by searching inside each page rather than the activity.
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
        viewPager.setAdapter(new IndexViewPagerAdapter(mPages));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        initPullList();
    } 
    
    private void initPullList() {
    	//好友列表
    	View p1 = mPages.get(0);
    	mPullListView_1 = (PullToRefreshListView)p1.findViewById(R.id.lv_friends_list);
    	// Only pull-down refresh is offered; pull-up and scroll loading are switched off on all
    	// three lists.
    	mPullListView_1.setPullLoadEnabled(false);
    	mPullListView_1.setScrollLoadEnabled(false);
    	// The activity is the refresh and item-click listener for all three lists, so the
    	// callbacks cannot tell pages apart by listener; onItemClick uses currIndex instead.
    	mPullListView_1.setOnRefreshListener(MyFriendsActivity.this);
    	mListView_1 = mPullListView_1.getRefreshableView();
    	// Zero height plus a null divider removes row separators.
    	mListView_1.setDividerHeight(0);
    	mListView_1.setDivider(null);
    	mListView_1.setOnItemClickListener(MyFriendsActivity.this);
    	
    	//关注列表
    	View p2 = mPages.get(1);
    	mPullListView_2 = (PullToRefreshListView)p2.findViewById(R.id.lv_friends_list);
    	mPullListView_2.setPullLoadEnabled(false);
    	mPullListView_2.setScrollLoadEnabled(false);
    	mPullListView_2.setOnRefreshListener(MyFriendsActivity.this);
    	mListView_2 = mPullListView_2.getRefreshableView();
    	mListView_2.setDividerHeight(0);
    	mListView_2.setDivider(null);
    	mListView_2.setOnItemClickListener(MyFriendsActivity.this);
    	
    	//粉丝列表
    	View p3 = mPages.get(2);
    	mPullListView_3 = (PullToRefreshListView)p3.findViewById(R.id.lv_friends_list);
    	mPullListView_3.setPullLoadEnabled(false);
    	mPullListView_3.setScrollLoadEnabled(false);
    	mPullListView_3.setOnRefreshListener(MyFriendsActivity.this);
    	mListView_3 = mPullListView_3.getRefreshableView();
    	mListView_3.setDividerHeight(0);
    	mListView_3.setDivider(null);
    	mListView_3.setOnItemClickListener(MyFriendsActivity.this);
    	
    	pullListViews = new PullToRefreshListView[3];
    	pullListViews[0] = mPullListView_1;
    	pullListViews[1] = mPullListView_2;
    	pullListViews[2] = mPullListView_3;
    }
    
    private void initTitles() {
    	title1 = (TextView) findViewById(R.id.friends_tab_title_1);
        title2 = (TextView) findViewById(R.id.friends_tab_title_2);
        title3 = (TextView) findViewById(R.id.friends_tab_title_3);
        titles = new TextView[3];
        titles[0] = title1;
        titles[1] = title2;
        titles[2] = title3;
        
        titleArr = res.getStringArray(R.array.my_friends_title);
        int c = 0;
        for (final TextView t : titles) {
        	// Each title starts as its name followed by "(0)" and gets a listener holding its
        	// index, so tapping it selects that page.
        	t.setText(titleArr[c]+"(0)");
        	t.setOnClickListener(new MyPagerTitleListener(c));
        	c++;
        }
    }
    
    private void setHighTitle(final int position) {
    	// Runs 300 ms later on mHandler: every title is reset to the normal color, then only the
    	// one at position is painted blue.
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The state list is parsed once; any exception leaves normalColor null and the
				// gray fallback is used.
				if (normalColor == null) {
					XmlResourceParser xrp1;
					try {
						xrp1 = res.getXml(R.xml.color_order_click);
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
    
    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull on any of the three lists requests the data for all of them; when offline, every
        // list is told its refresh is complete so none stays in the refreshing state.
        if (NetworkUtil.isConnected(MyFriendsActivity.this)) {
        	requestData(TYPE_FRIEND);
        }
        else {
            showTopTip(true, getString(R.string.txt_network_error), true);
            mPullListView_1.onPullDownRefreshComplete();
            mPullListView_2.onPullDownRefreshComplete();
            mPullListView_3.onPullDownRefreshComplete();
        }
    }

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
    
    /**
     * 设置上次刷新时间
     */
    private void setLastUpdateTimeFromCache() {
        // The key ends with the class's simple name, e.g. "v3_lastUpdateTime_MyFriendsActivity",
        // so each screen keeps its own label; the empty default means nothing was stored yet.
        String temp = (String)SharedPreferencesUtil.getParam(this, "v3_lastUpdateTime_"+this.getClass().getSimpleName(), "");
        LogUtil.d(TAG, "cache time:"+temp);
        if(temp.isEmpty()) {
            setLastUpdateTime();
        } else {
            mPullListView_1.setLastUpdatedLabel(temp);
            mPullListView_2.setLastUpdatedLabel(temp);
            mPullListView_3.setLastUpdatedLabel(temp);
        }
    }
    
    /**
     * Formats the current time, shows it on all three lists and saves it under the same key read
     * by setLastUpdateTimeFromCache; here it runs only when no label is cached.
     */
    private void setLastUpdateTime() {
        LogUtil.d(TAG, "setLastUpdateTime called");
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListView_1.setLastUpdatedLabel(text);
        mPullListView_2.setLastUpdatedLabel(text);
        mPullListView_3.setLastUpdatedLabel(text);
        SharedPreferencesUtil.setParam(this, "v3_lastUpdateTime_"+this.getClass().getSimpleName(), text);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
            // The move starts at the previous tab's x and ends at the new one, e.g. with offset
            // 360 going from page 0 to 2 animates x from 0 to 720; currIndex is updated only
            // after, since its old value is the start point.
            Animation animation = new TranslateAnimation(offset*currIndex, offset*position, 0, 0);
            currIndex = position;
            animation.setFillAfter(true); // true:图片停在动画结束位置
            animation.setDuration(200);
            imageView.startAnimation(animation);
            setHighTitle(position);
        }
    }
    
    private class MyPagerTitleListener implements View.OnClickListener {
        
    	private int index = 0;
    	
    	/**
    	 * Keeps the tab index given at creation, so each title selects a fixed page.
    	 */
    	public MyPagerTitleListener(int idx) {
    		index = idx;
    	}

        @Override
        public void onClick(View v) {
        	viewPager.setCurrentItem(index);
            setHighTitle(index);
        }
    }
    
	@Override
    protected void requestData(int type) {
    }
	
	@Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
     
        // The whole response is parsed into V4ResContact; on success its data fills all three
        // pages, otherwise the server message is shown as a toast, and in both cases every list
        // ends its refresh.
        V4ResContact reData = new Gson().fromJson(result, V4ResContact.class);
        if (reData.isSuccess()) {
        	setFriendList(reData.getData().getFriend_list());
        	setFansList(reData.getData().getFans_list());
        	setFollowList(reData.getData().getFollow_list());
        } else {
            showToast(reData.getMessage());
        }
        mPullListView_1.onPullDownRefreshComplete();
        mPullListView_2.onPullDownRefreshComplete();
        mPullListView_3.onPullDownRefreshComplete();
    }
    
    /**
     * Stores the list and puts its size in the first tab title, e.g. five friends gives the name
     * followed by "(5)". An empty list shows the placeholder and updates an existing adapter so
     * old rows disappear; without an adapter nothing is attached. A non-empty list hides the
     * placeholder and either creates and attaches the adapter or hands it the new list.
     */
    private void setFriendList(List<V4User> friend_list){
        mItems_1 = friend_list;
        titles[0].setText(titleArr[0]+"("+mItems_1.size()+")");
        if(mItems_1.size()==0){
        	empty_1.setVisibility(View.VISIBLE);
        	if (mAdapter_1 != null) {
        		mAdapter_1.notifyDataSetChanged(mItems_1);
        	}
        }else{
        	empty_1.setVisibility(View.GONE);
	        if (mAdapter_1 == null) {
	            mAdapter_1 = new V4FriendsListAdapter(this, mItems_1);
	            mListView_1.setAdapter(mAdapter_1);
	        }else{
	        	mAdapter_1.notifyDataSetChanged(mItems_1);
	        }
        }
    }
    
    /**
     * Same steps as setFriendList for the follow page, index 1, with mItems_2, empty_2 and
     * mAdapter_2.
     */
    private void setFollowList(List<V4User> follow_list){
    	mItems_2 = follow_list;
    	titles[1].setText(titleArr[1]+"("+mItems_2.size()+")");
    	if(mItems_2.size()==0){
        	empty_2.setVisibility(View.VISIBLE);
        	if (mAdapter_2 != null) {
        		mAdapter_2.notifyDataSetChanged(mItems_2);
        	}
        }else{
        	empty_2.setVisibility(View.GONE);
        	if (mAdapter_2 == null) {
        		mAdapter_2 = new V4FriendsListAdapter(this, mItems_2);
	            mListView_2.setAdapter(mAdapter_2);
	        }else{
	        	mAdapter_2.notifyDataSetChanged(mItems_2);
	        }
        }
    }
    
    /**
     * Same steps as setFriendList for the fans page, index 2, with mItems_3, empty_3 and
     * mAdapter_3.
     */
    private void setFansList(List<V4User> fans_list){
    	mItems_3 = fans_list;
    	titles[2].setText(titleArr[2]+"("+mItems_3.size()+")");
    	if(mItems_3.size()==0){
        	empty_3.setVisibility(View.VISIBLE);
        	if (mAdapter_3 != null) {
        		mAdapter_3.notifyDataSetChanged(mItems_3);
        	}
        }else{
        	empty_3.setVisibility(View.GONE);
        	if (mAdapter_3 == null) {
	            mAdapter_3 = new V4FriendsListAdapter(this, mItems_3);
	            mListView_3.setAdapter(mAdapter_3);
	        }else{
	        	mAdapter_3.notifyDataSetChanged(mItems_3);
	        }
        }
    }
    
    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if(ex != null) {
            ex.printStackTrace();
        }
        mPullListView_1.onPullDownRefreshComplete();
        mPullListView_2.onPullDownRefreshComplete();
        mPullListView_3.onPullDownRefreshComplete();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		V4User item = null;
		// All three lists share this listener, so currIndex picks the adapter, and position is
		// used as the index into it; the tapped user's id is passed to FriendProfileActivity as
		// TARGET_ID.
		switch (currIndex) {
		case 0:
			item = (V4User)mAdapter_1.getItem(position);	
			break;
		case 1:
			item = (V4User)mAdapter_2.getItem(position);
			break;
		case 2:
			item = (V4User)mAdapter_3.getItem(position);
			break;
		}
		if(item != null){
			Intent intent = new Intent(MyFriendsActivity.this, FriendProfileActivity.class); 
			intent.putExtra("TARGET_ID", item.getUser_id());
			startActivity(intent);
		}
	}
}
