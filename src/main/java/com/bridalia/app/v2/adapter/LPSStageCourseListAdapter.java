/*
 * Binds one row per course of a stage, showing its name, lesson count, evaluation score and a
 * network image. Rows are recycled through a Holder kept in each view's tag. Every call to getView
 * rewrites the text and visibility fields, so none of these carry over from a previous item when a
 * row is reused. The list can be replaced through notifyDataSetChanged(List), which swaps the
 * reference and redraws.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.LPSStageCourseItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.List;

/**
 * 通关模块——阶段Activity要学的课程adapter
 */
@SuppressLint("InflateParams")
public class LPSStageCourseListAdapter extends BaseAdapter {

	private final String TAG = "LPSStageCourseListAdapter";
	private Context context;
	private List<LPSStageCourseItem.LPSCourseItem> mItems;

	public LPSStageCourseListAdapter(Context context, RequestQueue mQueue,
			List<LPSStageCourseItem.LPSCourseItem> items) {
		LogUtil.d(TAG, "new LPSStageCourseListAdapter");
		this.context = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the course ids taken from each item.
		return mItems.get(position).getCourse_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mCourseView = convertView;
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// The context has to be an Activity here; any other Context makes this cast throw a
			// ClassCastException.
			mCourseView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_lps_course, null);
			holder.netCourseImg = (NetworkImageView) mCourseView
					.findViewById(R.id.excellent_course_img);
			holder.courseUpdating = (ImageView) mCourseView.findViewById(R.id.excellent_course_updating);
			holder.arrow = (ImageView) mCourseView.findViewById(R.id.excellent_course_arrow);
			holder.courseName = (TextView) mCourseView.findViewById(R.id.excellent_course_name);
			holder.courseDesc = (TextView) mCourseView.findViewById(R.id.excellent_course_student_count);
			holder.courseScore = (TextView) mCourseView.findViewById(R.id.excellent_course_score);
			mCourseView.setTag(holder);
		} else {
			holder = (Holder) mCourseView.getTag();
		}

		LPSStageCourseItem.LPSCourseItem item = mItems.get(position);
		holder.courseName.setText(item.getName());
		holder.courseDesc.setText("共" + item.getCourse_count() + "节");
		// Negative scores are shown as "--" while 0 still displays as a real score; for example,
		// -1 gives "评测分数：--".
		holder.courseScore.setText("评测分数："+ (item.getScore() >= 0 ? item.getScore() : "--"));
		
		// A course with zero or fewer lessons shows the updating badge and hides the arrow with
		// GONE; otherwise the reverse. Both visibilities are set in each branch, so a recycled row
		// is fully reset.
		if(item.getCourse_count() <= 0){
			holder.courseUpdating.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.GONE);
		} else {
			holder.courseUpdating.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
		}
		
		// The default and error images are set before the URL so that they apply to this load. If
		// building the URL or starting the load throws, the catch block only logs and sets no
		// replacement image.
		try {
			holder.netCourseImg.setDefaultImageResId(R.drawable.dft_course);
			holder.netCourseImg.setErrorImageResId(R.drawable.dft_course);
			holder.netCourseImg.setImageUrl(
					VolleyUtil.encodeImageUrl(item.getImg_url()),
					RequestManager.getImageLoader());
		} catch (Exception e) {
			LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
			e.printStackTrace();
		}

		return mCourseView;
	}

	public void notifyDataSetChanged(List<LPSStageCourseItem.LPSCourseItem> items) {
		this.mItems = items;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		NetworkImageView netCourseImg;
		TextView courseName;
		ImageView courseUpdating;
		ImageView arrow;
		TextView courseDesc;
		TextView courseScore;
	}
}
