/*
 * Fills a grid of students; each cell shows an avatar, "city-name" and a rank equal to the
 * position plus one. When a cell is first inflated, its avatar container is resized to a square
 * that fits three per screen width, using the screen width from the activity, so the context must
 * be a BaseActivity. Avatars are fetched through the shared Volley ImageLoader. The pending
 * request held in each Holder is cancelled before a recycled cell starts a new one.
 */
package com.bridalia.app.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseActivity;
import com.bridalia.app.v2.entity.StudentItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.List;

/**
 * 我的班级详情学生gridAdapter
 */
public class MyClassDetailGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<StudentItem> mItems;

	public MyClassDetailGridAdapter(Context context, List<StudentItem> items) {
		this.mContext = context;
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
		return mItems.get(position).getStudent_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.item_my_class_detail_grid, null);
			holder = new Holder();
			holder.studentAvatar = (ImageView) convertView
					.findViewById(R.id.class_detail_img);
			holder.studentName = (TextView) convertView
					.findViewById(R.id.class_detail_name);
			holder.rank = (TextView) convertView.findViewById(R.id.tv_class_detail_rank);
			// 设置图像大小
			holder.avatarLayout = (ViewGroup) convertView.findViewById(R.id.avatar_layout);
			ViewGroup.LayoutParams lp = holder.avatarLayout.getLayoutParams();
			int screenWidth = ((BaseActivity) mContext).getScreenWidth();
			float gap = mContext.getResources().getDimension(R.dimen.gap_size_small);
			// The size is one third of (screen width minus one gap), minus another gap; for
			// example, width 1080 and gap 12 give 1068 / 3 - 12 = 344 pixels for both sides. The
			// int cast truncates the float result. This is done only at inflate time, because a
			// recycled view keeps its layout params.
			int realSize = (int) ((screenWidth - gap) / 3 - gap);
			lp.height = realSize;
			lp.width = realSize;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		StudentItem item = mItems.get(position);
		holder.studentName.setText(item.getStudent_city() + "-" + item.getStudent_name());
		// Rank comes from list order, not from a field of the item, so position 0 shows "1".
		holder.rank.setText(String.valueOf(position + 1));

		try {
			// 以下是使用volley加载图片的方法
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.studentAvatar,
					R.drawable.dft_avatar_teacher,
					R.drawable.dft_avatar_teacher);
			// Cancelling the earlier request on a recycled cell keeps a late response for a
			// previous student from being drawn over this student's avatar.
			if (holder.avatarRequest != null) {
				holder.avatarRequest.cancelRequest();
			}
			holder.avatarRequest = RequestManager.getImageLoader().get(
					VolleyUtil.encodeImageUrl(item.getAvatar()),
					listener);
		} catch (Exception e) {
			// If starting the load throws, the placeholder avatar is set directly.
			holder.studentAvatar.setImageResource(R.drawable.dft_avatar_teacher);
			LogUtil.e("Volley", "利用Volley加载图片失败");
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Swaps the list reference, so later binds read from the new list.
	 */
	public void notifyDataSetChanged(List<StudentItem> items) {
		this.mItems = items;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		ViewGroup avatarLayout;
		ImageView studentAvatar;
		ImageLoader.ImageContainer avatarRequest;
		TextView studentName;
		TextView rank;
	}
}
