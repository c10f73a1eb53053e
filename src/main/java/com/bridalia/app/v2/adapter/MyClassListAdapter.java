/*
 * Binds a list of classes, each row showing a class name, a student count and an image. Rows are
 * reused through a tagged Holder, which also keeps the row's current Volley image request. Each
 * bind cancels that request before issuing one for the new item through the shared ImageLoader.
 * The career placeholder serves as both the loading and the error image. The list can be replaced
 * through notifyDataSetChanged(List).
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.ClassItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.List;

/**
 * 我的班级Fragment——列表adapter
 */
@SuppressLint("InflateParams")
public class MyClassListAdapter extends BaseAdapter {

	private final String TAG = "MyCourseListAdapter";
	private Context context;
	private List<ClassItem> mItems;

	public MyClassListAdapter(Context context, RequestQueue mQueue,
			List<ClassItem> items) {
		LogUtil.d(TAG, "new MyCourseListAdapter");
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
		// Row ids are the class ids taken from each item.
		return mItems.get(position).getClass_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_class_list, null);
			holder = new Holder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.my_class_avata);
			holder.className = (TextView) convertView
					.findViewById(R.id.my_class_name);
			holder.studentCount = (TextView) convertView
					.findViewById(R.id.my_class_rank);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ClassItem item = mItems.get(position);
		holder.className.setText(item.getClass_name());
		// Appending an empty string makes the argument a String, so setText never treats the count
		// as a string resource id.
		holder.studentCount.setText(item.getStudent_count() + "");
		try {
			// 以下是使用volley加载图片的方法
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.img,
					R.drawable.dft_career,
					R.drawable.dft_career);
			// Cancelling the request left on a recycled row stops an earlier class's image from
			// arriving after this one's and overwriting it.
			if (holder.imgRequest != null) {
				holder.imgRequest.cancelRequest();
			}
			holder.imgRequest = RequestManager.getImageLoader().get(
					VolleyUtil.encodeImageUrl(item.getImg_url()),
					listener);
		} catch (Exception e) {
			// A failure here is only logged; no placeholder is set in this path.
			LogUtil.e("Volley", "利用Volley加载图片失败");
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Replaces the list reference before redrawing, so later binds read from the new list.
	 */
	public void notifyDataSetChanged(List<ClassItem> items) {
		this.mItems = items;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		ImageView img;
		TextView className;
		TextView studentCount;
		ImageLoader.ImageContainer imgRequest;
	}
}
