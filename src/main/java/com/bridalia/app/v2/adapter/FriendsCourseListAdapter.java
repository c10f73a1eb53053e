/*
 * Feeds a list whose first two rows are fixed views inflated from layout_header and layout_tab,
 * followed by one row per FriendCourseItem. getCount and getItem offset positions by two so row
 * indices line up with list indices. getItemViewType splits rows into three kinds, so ListView
 * only hands back a recycled view of the matching kind. Course rows keep a Holder as the view's
 * tag, and notifyDataSetChanged(List) swaps the backing list before asking the list to redraw.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.entity.FriendCourseItem;

import java.util.List;

/**
 * 第0行为头部，第1行为标签栏，其余为课程条目
 */

@SuppressLint("InflateParams")
public class FriendsCourseListAdapter extends BaseAdapter {
	private static final String TAG = "FriendsCourseListAdapter";

	/**
	 * Must equal the number of distinct values getItemViewType returns (0, 1 and 2), because
	 * ListView keeps one recycle pool per view type.
	 */
	private final int TYPE_COUNT = 3;
	private final int FIRST_TYPE = 0, SECOND_TYPE = 1, OTHERS_TYPE = 2;

	private Context mContext;
	private List<FriendCourseItem> mItems;
	/**
	 * Written at the start of each getView call and read only inside that same call.
	 */
	private int currentType;


	public FriendsCourseListAdapter(Context context, List<FriendCourseItem> list) {
		LogUtil.d(TAG, "new FriendsCourseListAdapter");

		this.mContext = context;
		this.mItems = list;

	}

	@Override
	public int getCount() {
		// Two extra rows for the header and the tab bar, so 3 courses give 5 rows and an empty
		// list still shows 2.
		return mItems.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Rows 0 and 1 carry no data item, and row 4 maps to mItems index 2.
		return position <= 1 ? null:mItems.get(position-2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return FIRST_TYPE;
		else if (position == 1)
			return SECOND_TYPE;
		else
			return OTHERS_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mDynamicView = null;
		Holder holder = null;
		currentType = getItemViewType(position);

		if (currentType == FIRST_TYPE) {
			mDynamicView = View.inflate(mContext, R.layout.layout_header, null);

		} else if (currentType == SECOND_TYPE) {
			mDynamicView = View.inflate(mContext, R.layout.layout_tab, null);
		} else {
			// Only course rows are recycled. Because the view type is declared, any convertView
			// reaching this branch was built here and carries a Holder tag.
			mDynamicView = convertView;
			if (null == mDynamicView) {
				holder = new Holder();
				mDynamicView = ((Activity) mContext).getLayoutInflater().inflate(
						R.layout.item_friends_course, null);

				holder.netCourseImg = (NetworkImageView) mDynamicView.findViewById(R.id.excellent_course_img);
				holder.courseName = (TextView) mDynamicView.findViewById(R.id.excellent_course_name);
				holder.studentCount = (TextView) mDynamicView.findViewById(R.id.f_student_count);

				mDynamicView.setTag(holder);

			} else {
				holder = (Holder) mDynamicView.getTag();
			}

			FriendCourseItem item = mItems.get(position - 2);

			// Uses name when it is non-empty and falls back to course_name otherwise.
			if (!TextUtils.isEmpty(item.getName()))
				holder.courseName.setText(item.getName());
			else
				holder.courseName.setText(item.getCourse_name());
			holder.studentCount.setText(item.getStudent_count() + "人正在学习");

			String url = item.getImg_url();

			// With a null or empty URL the image view is left untouched.
			if (!TextUtils.isEmpty(url)) {
				try {
					// Both placeholders are set before the request, so dft_course shows while the
					// image loads and again if the load fails.
					holder.netCourseImg
							.setDefaultImageResId(R.drawable.dft_course);
					holder.netCourseImg
							.setErrorImageResId(R.drawable.dft_course);
					// 利用NetworkImageView加载图片
					holder.netCourseImg.setImageUrl(
							VolleyUtil.encodeImageUrl(url),
							RequestManager.getImageLoader());
				} catch (Exception e) {
					LogUtil.e("Volley/Debug", "利用NetworkImageView加载图片失败");
					holder.netCourseImg.setImageResource(R.drawable.dft_course);
					e.printStackTrace();
				}
			}
		}

		return mDynamicView;
	}

	public void notifyDataSetChanged(List<FriendCourseItem> list) {
		mItems = list;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		NetworkImageView netCourseImg;
		TextView courseName;
		TextView studentCount;

	}



}
