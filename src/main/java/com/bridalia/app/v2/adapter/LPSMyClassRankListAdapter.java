/*
 * Shows a class ranking in which each student's row displays a rank number derived from its
 * position, a badge background, a crown for the top three, a city-prefixed name and an avatar. The
 * adapter does no sorting, so the order of the list it is given is the ranking. Rows keep a Holder
 * that also tracks the avatar's pending image request, which is cancelled before the row is
 * reused. notifyDataSetChanged(List) swaps the backing list before a redraw.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.StudentItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.List;

@SuppressLint("InflateParams")
public class LPSMyClassRankListAdapter extends BaseAdapter {
	private final String TAG = "LPSMyCourseListAdapter";

	private Context context;
	private List<StudentItem> mItems;

	/**
	 * Badge backgrounds for the rank label: indices 0 to 2 serve the first three rows, and index 3
	 * serves every later row.
	 */
	private final static int RANKS[] = { R.drawable.ic_rank_1,
			R.drawable.ic_rank_2, R.drawable.ic_rank_3, R.drawable.ic_rank_4 };

	/**
	 * Crown images for the first three rows only, where the index equals the row position.
	 */
	private final static int KINGS[] = { R.drawable.ic_king_1,
			R.drawable.ic_king_2, R.drawable.ic_king_3 };

	public LPSMyClassRankListAdapter(Context context, RequestQueue mQueue,
			List<StudentItem> items) {
		LogUtil.d(TAG, "new LPSMyCourseListAdapter");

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
		return mItems.get(position).getUser_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (null == convertView) {
			convertView = View.inflate(context,
					R.layout.item_lps_my_class_rank_list, null);

			holder = new Holder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.lps_rank_avata);
			holder.hat = (ImageView) convertView.findViewById(R.id.lps_rank_hat);
			holder.courseName = (TextView) convertView
					.findViewById(R.id.lps_rank_name);
			holder.rank = (TextView) convertView.findViewById(R.id.lps_rank_rank);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		StudentItem item = mItems.get(position);

		String city = item.getStudent_city();

		// Shows "city-name" when a city is present. An empty city, or the word none in any letter
		// case, shows only the name.
		if (!TextUtils.isEmpty(city) && !city.equalsIgnoreCase("none"))
			holder.courseName.setText(item.getStudent_city() + "-"
					+ item.getStudent_name());
		else
			holder.courseName.setText(item.getStudent_name());

		holder.rank.setText("" + (position + 1));

		// Position 0 gets RANKS[0] and KINGS[0]. Position 7 shows 8 on RANKS[3] with the crown
		// hidden but still taking up its space.
		if (position < 3) {
			holder.rank.setBackgroundResource(RANKS[position]);
			holder.hat.setVisibility(View.VISIBLE);
			holder.hat.setImageResource(KINGS[position]);
		} else {
			holder.rank.setBackgroundResource(RANKS[3]);
			holder.hat.setVisibility(View.INVISIBLE);
		}


		try {
			// 利用Volley加载图片
			if (holder.avatarRequest != null) {
				holder.avatarRequest.cancelRequest();
				holder.avatarRequest = null;
			}
			// dft_career is shown while the avatar loads and again if the load fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.avatar, R.drawable.dft_career, R.drawable.dft_career);
			holder.avatarRequest = RequestManager.getImageLoader().get(
					VolleyUtil.encodeImageUrl(item.getAvatar()), listener);
		} catch (Exception e) {
			LogUtil.e("Volley", "利用Volley加载图片失败");
			e.printStackTrace();
		}

		return convertView;
	}

	public void notifyDataSetChanged(List<StudentItem> list) {
		mItems = list;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		ImageView avatar;
		ImageLoader.ImageContainer avatarRequest;
		ImageView hat;
		TextView courseName;
		TextView rank;
	}
}
