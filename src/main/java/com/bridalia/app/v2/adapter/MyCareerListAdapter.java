/*
 * Binds a list of course entries, each showing a name, a class number and a course image. Rows are
 * recycled through a Holder kept on the view's tag, and every field is rewritten on each bind. The
 * image path splits three ways. A missing or slash-ending URL gets the default picture. A usable
 * URL is loaded through the shared Volley image loader, with the same picture as default and error
 * image. A thrown exception also falls back to the default picture.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.List;

/**
 * 我的通关凭证Fragment——列表adapter
 */
@SuppressLint("InflateParams")
public class MyCareerListAdapter extends BaseAdapter {

	private final String TAG = "CareerListAdapter";
	private Context context;
	private List<MyCourseItem> mItems;

	public MyCareerListAdapter(Context context, List<MyCourseItem> items) {
		LogUtil.d(TAG, "new CareerListAdapter");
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
			mCourseView = View.inflate(context, R.layout.item_my_career, null);
			holder = new Holder();
			holder.netVocationImg = (NetworkImageView) mCourseView.findViewById(R.id.career_course_img);
			holder.careerName = (TextView) mCourseView.findViewById(R.id.career_course_name);
			holder.classNo = (TextView) mCourseView.findViewById(R.id.career_class_no);
			mCourseView.setTag(holder);
		} else {
			holder = (Holder) mCourseView.getTag();
		}

		MyCourseItem item = mItems.get(position);
		holder.careerName.setText(item.getName());
		holder.classNo.setText(item.getClass_no());
		// A URL ending in "/" is treated like an empty one, for example a bare path with no file
		// name, so no request is made for it.
		if (TextUtils.isEmpty(item.getImg_url())
				|| item.getImg_url().endsWith("/")) {
			holder.netVocationImg.setDefaultImageResId(R.drawable.dft_course);
			// A null URL means no network load for this row, and setImageResource then shows the
			// default picture directly.
			holder.netVocationImg.setImageUrl(null, RequestManager.getImageLoader());
			holder.netVocationImg.setImageResource(R.drawable.dft_course);
		} else {
			try {
				holder.netVocationImg
						.setDefaultImageResId(R.drawable.dft_course);
				holder.netVocationImg.setErrorImageResId(R.drawable.dft_course);
				holder.netVocationImg.setImageUrl(VolleyUtil
						.encodeImageUrl(item.getImg_url()),
						RequestManager.getImageLoader());
			} catch (Exception e) {
				LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
				// If starting the load fails, the default picture is shown in place of the network
				// image.
				holder.netVocationImg.setImageResource(R.drawable.dft_course);
				e.printStackTrace();
			}
		}

		return mCourseView;
	}

	public void notifyDataSetChanged(List<MyCourseItem> items) {
		this.mItems = items;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		NetworkImageView netVocationImg;
		TextView careerName;
		TextView classNo;
	}
}
