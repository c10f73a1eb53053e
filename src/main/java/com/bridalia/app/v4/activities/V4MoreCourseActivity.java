/*
 * Shows a paged list of courses, either the recommended or the latest set, chosen by the integer
 * passed under TYPE (1 means recommended, anything else means latest). Each page of 15 is
 * requested with the shared currPage counter: pulling down resets it to 1 and clears the list,
 * scrolling to the end raises it by one, and any failed load steps it back so the same page is
 * asked for again. Results arrive through onRequestSuccess or onRequestFailed, and initData wraps
 * each course as a list item, marks the page-1 heading and each batch's last row, and decides
 * whether more pages are offered or the empty view is shown.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CareerDetailActivity;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.adapter.V4SearchResultAdapter;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.entity.V4SearchResultItem;
import com.bridalia.app.v4.http.response.V4ResCourse;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class V4MoreCourseActivity extends BaseActivityV4 implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	/**
	 * Intent extra key for the list type; a missing extra defaults to 1.
	 */
	public static String TYPE = "TYPE";
	
	private PullToRefreshListView mPullListView;
    private ListView mListView;
    private TextView tvEmpty;
    
    private List<V4SearchResultItem> mItems;
    private V4SearchResultAdapter mAdapter;
    
    private int type;
    private String titleString;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_course_more);

		super.init();
		
		type = getIntent().getIntExtra(TYPE, 1);
		
		// The title is only ever shown on the first row of page 1; see initData.
		if (type == 1) {
			titleString = "更多推荐课程";
		} else {
			titleString = "更多最新课程";
		}
		
		mItems = new ArrayList<V4SearchResultItem>();

		requestData(type);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		V4SearchResultItem item = (V4SearchResultItem) mAdapter.getItem(position);
		
		if (item.getType() == 1) {
			Intent intent = new Intent(this, CareerDetailActivity.class);
			intent.putExtra("CAREER_OBJ", item.getCareer());
			startActivity(intent);
		} else if (item.getType() == 0) {
			Intent intent = new Intent(this, CoursePlayingActivityVtm.class);
			intent.putExtra("COURSE_OBJ", item.getCourse());
			startActivity(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The adapter is null until the first successful load, so there is nothing to clear before
		// then.
		if (mAdapter != null) {
			mItems.clear();
			mAdapter.notifyDataSetChanged(mItems);
		}

		currPage = 1;
		requestData(type);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// If this page fails, onRequestSuccess or onRequestFailed lowers currPage again.
		currPage = currPage + 1;
		requestData(type);
	}

	@Override
	protected void requestData(int type) {

		RequestParams params = new RequestParams("http://www.course-site.example/v4/getMoreCourseList/");
		params.addBodyParameter("type", "" + type);
		params.addBodyParameter("page", String.valueOf(currPage));
		// Page size is fixed at 15, but initData only stops offering more pages when a batch comes
		// back empty.
		params.addBodyParameter("pageSize", String.valueOf(15));

		super.requestData(params, type);
	}

	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:"+result);

		V4ResCourse reData = JSON.parseObject(result, V4ResCourse.class);
		
		// A null reData or null data also ends up in the catch and is treated as a failed load.
		try {
			if (reData.isSuccess()) {
				initData(reData.getData().getList());
			} else {
				showToast(reData.getMessage());
				// Undoes the increment from onPullUpToRefresh; page 1 is never lowered, so
				// currPage stays at least 1.
				if (currPage > 1) {
					currPage--;
				}
			}
		} catch (Exception e) {
			showToast("数据加载失败");
			if (currPage > 1) {
				currPage--;
			}
		} finally {
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		}
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		if (ex != null) {
			ex.printStackTrace();
		}
        showToast("数据加载失败");
        if (currPage > 1) {
            currPage--;
        }
        
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
        // More data stays enabled after a failure, so scrolling to the end can try the same page
        // again.
        mPullListView.setHasMoreData(true);
        mListView = mPullListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_act_common);

		titlebarView.findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
		titlebarView.findViewById(R.id.titlelayout_search).setOnClickListener(this);
	}

	@Override
	protected void initComponent() {

		tvEmpty = (TextView) findViewById(R.id.v4_tv_empty);

		initPullList();
	}
	
	private void initData(List<V4Course> data) {
		int c = 0;
		// The first row of page 1 gets the heading and the last row of each batch gets the end
		// flag. For example, page 1 with 3 courses gives heading on row 0 and end on row 2; page 2
		// with 2 courses adds end on its row 1 only.
		for (V4Course course : data) {
			V4SearchResultItem item = new V4SearchResultItem(course);

			mItems.add(item);

			if (c == 0 && currPage == 1) {
				item.setFirst(true);
				item.setTitle(titleString);
			}
			if (c == data.size() - 1) {
				item.setEnd(true);
			}

			c++;
		}

		if (mAdapter == null) {
			mAdapter = new V4SearchResultAdapter(this, mItems);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged(mItems);
		}

		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();

		// Any non-empty batch keeps loading enabled; only an empty batch turns it off.
		if (data.size() > 0) {
			mPullListView.setHasMoreData(true);
		} else {
			mPullListView.setHasMoreData(false);
		}
		
		// Checks the whole accumulated list, so an empty later page does not bring the empty view
		// back.
		if (mItems.size() == 0) {
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			tvEmpty.setVisibility(View.GONE);
		}
	}
	
	private void initPullList() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.v4_pullv_common);
        // Pull-up loading is off; further pages load when the list is scrolled to its end.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setOnRefreshListener(this);
        mListView = mPullListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			onBackPressed();
			break;
		case R.id.titlelayout_search:
			
			Intent intent = new Intent(this, V4CourseSearchActivity.class);
			startActivity(intent);
			
			break;
		}
	}
	
}
