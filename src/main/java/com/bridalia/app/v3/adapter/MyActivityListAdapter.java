/*
 * Binds a list of ActivityItem entries to rows inflated from item_my_activity. Each row's child
 * views are looked up once and kept in a Holder stored as the view's tag, so recycled rows skip
 * the lookups. getView fills the title, location, free or paid label, signup count and a colored
 * state badge, then loads the cover through Volley's shared ImageLoader with dft_course as the
 * fallback. The list is held by reference, and callers swap it with notifyDataSetChanged(List),
 * which also asks the attached view to redraw.
 */
package com.bridalia.app.v3.adapter;

import android.annotation.SuppressLint;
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
import com.bridalia.app.v3.entity.ActivityItem;

import java.util.List;

/**
 * 我的活动列表适配器
 * 
 *
 */
@SuppressLint("InflateParams")
public class MyActivityListAdapter extends BaseAdapter{
	private final String TAG = "MyActivityListAdapter";

	private Context context;
	/**
	 * Stored as given, not copied, and read by every count, item and id lookup, so it must be
	 * non-null while the adapter is attached.
	 */
	private List<ActivityItem> mItems;

	public MyActivityListAdapter(Context context, List<ActivityItem> items) {
		super();
		LogUtil.d(TAG, "new MyActivityListAdapter");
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
		// The row id is the entity's activity id, not the position.
		return mItems.get(position).getActivity_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children found once; otherwise the cached Holder is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_activity, null);
			holder = new Holder();
			holder.img = (NetworkImageView) convertView.findViewById(R.id.item_activity_img);
			holder.title = (TextView) convertView.findViewById(R.id.item_activity_title);
			holder.location = (TextView) convertView.findViewById(R.id.item_activity_location);
			holder.freeTag = (TextView) convertView.findViewById(R.id.item_activity_free_tag);
			holder.signCount = (TextView) convertView.findViewById(R.id.item_activity_sign_count);
			holder.state = (TextView) convertView.findViewById(R.id.item_activity_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ActivityItem item = (ActivityItem) mItems.get(position);
		holder.title.setText(item.getTitle());
		// A null or empty location falls back to a fixed placeholder text.
		holder.location.setText(TextUtils.isEmpty(item.getLocation()) ? "活动地址未知" : item.getLocation());
		// Only is_free equal to 1 counts as free; any other value, such as 0 or 2, shows the paid
		// label.
		holder.freeTag.setText(item.getIs_free() == 1 ? "免费" : "收费");
		holder.signCount.setText("已报名："+item.getSign_count()+"人");
		// Badge color follows the exact state text: red, yellow or blue for the three known
		// states, and gray for anything else, including null.
		if("进行中".equals(item.getSign_state())){
			holder.state.setBackgroundResource(R.drawable.bg_corner_red_4dp);
		}else if("已结束".equals(item.getSign_state())){
			holder.state.setBackgroundResource(R.drawable.bg_corner_yellow_4dp);
		}else if("未开始".equals(item.getSign_state())){
			holder.state.setBackgroundResource(R.drawable.bg_corner_blue_4dp);
		}else{
			holder.state.setBackgroundResource(R.drawable.bg_corner_gray_4dp);
		}
		holder.state.setText(String.valueOf(item.getSign_state()));

		// A URL that is empty or ends with a slash is treated as having no image.
		if (!TextUtils.isEmpty(item.getImg_url()) && !item.getImg_url().endsWith("/")) {
			try {
				// The same drawable serves as the placeholder while loading and as the image shown
				// on error.
				holder.img.setDefaultImageResId(R.drawable.dft_course);
				holder.img.setErrorImageResId(R.drawable.dft_course);
				holder.img.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()), RequestManager.getImageLoader());
			} catch (Exception e) {
				LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
				holder.img.setImageResource(R.drawable.dft_course);
				e.printStackTrace();
			}
		} else {
			holder.img.setDefaultImageResId(R.drawable.dft_course);
			// Clearing the URL stops a request started for this recycled view's previous row from
			// later replacing the default image.
			holder.img.setImageUrl(null, RequestManager.getImageLoader());
			holder.img.setImageResource(R.drawable.dft_course);
		}
		return convertView;
	}
	
	

	/**
	 * Replaces the backing list reference and then triggers a redraw, so the new list must not be
	 * null.
	 */
	public void notifyDataSetChanged(List<ActivityItem> items) {
		this.mItems = items;
		super.notifyDataSetChanged();
	}

	/**
	 * Child views found once per inflated row and kept in that row's tag.
	 */
	private static class Holder {
		TextView location;
		TextView freeTag;
		TextView signCount;
		TextView state;
		NetworkImageView img;
		TextView title;
	}
}
