/*
 * Binds course items to a two-column grid. Each cell has a cover image sized to half the screen
 * width, a name, and, in editing mode, a check overlay whose click handler comes from the item
 * itself. The list and the editing flag are held by reference, are replaced through the
 * notifyDataSetChanged overloads, and the grid then redraws. The context must be a BaseActivity,
 * because cell sizing reads the screen width from it.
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
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.List;

/**
 * 视图类,提供版面布局
 * @Filename: MyCourseGridAdapter.java
 * @Description: GridView中设置我的课程列表
 */
public class MyCourseGridAdapter extends BaseAdapter {

	private Context mContext;

	private List<MyCourseItem> mItems;
	
	/**
	 * Controls whether the check overlay shows on every bound cell; it is set at construction and
	 * by the two-argument notifyDataSetChanged.
	 */
	private boolean isEditing = false;

	public MyCourseGridAdapter(Context context, List<MyCourseItem> items, boolean isEditing) {
		mContext = context;
		mItems = items;
		this.isEditing = isEditing;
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

		// Row ids are course ids, so two entries for the same course share an id.
		return mItems.get(position).getCourse_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_my_course_grid, null);
			holder = new Holder();
			holder.courseImg = (ImageView) convertView.findViewById(R.id.my_course_img);
			holder.checkImg = (ImageView) convertView.findViewById(R.id.ck_collection);
			holder.courseName = (TextView) convertView.findViewById(R.id.my_course_name);
			holder.checkLayout = convertView.findViewById(R.id.collection_layout);
			holder.avatarLayout = (ViewGroup) convertView.findViewById(R.id.collection_course_item_layout);
			// Size is set once per inflated cell and kept on reuse, so a change in screen width
			// only reaches cells inflated afterwards.
			ViewGroup.LayoutParams lp = holder.avatarLayout.getLayoutParams();
			int screenWidth = ((BaseActivity)mContext).getScreenWidth();
			// Example: a 1080 px screen and a 16 px gap give (1080 - 16) / 2 - 16 = 516 px wide.
			// The int cast binds before the multiply, so the height is 516 * 220 / 347 = 327 in
			// integer math.
			float imgWidth = (screenWidth - mContext.getResources().getDimension(R.dimen.gap_size_small)) / 2 - mContext.getResources().getDimension(R.dimen.gap_size_small);
			// 按 347:220 的宽高比计算图片高度
			int imgHeight = (int) imgWidth * 220 / 347;
			lp.height = imgHeight;
			lp.width = (int) imgWidth;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MyCourseItem item = mItems.get(position);
		holder.courseName.setText(item.getName());
		if(isEditing) {
			holder.checkLayout.setVisibility(View.VISIBLE);
			// The listener is rebound on every call, so a recycled cell acts on the item it now
			// shows and not the one it showed before.
			holder.checkLayout.setOnClickListener(item.getOnClickListener());
			if(item.isChecked()) {
				holder.checkImg.setImageResource(R.drawable.ic_checkbox_check);
			} else {
				holder.checkImg.setImageResource(R.drawable.ic_checkbox_normal);
			}
		} else {
			holder.checkLayout.setVisibility(View.GONE);
			// Clearing the listener keeps a hidden overlay on a recycled cell from acting on an
			// earlier item.
			holder.checkLayout.setOnClickListener(null);
		}
	
		try{
			// A recycled cell may still have a load running for its previous item; cancelling it
			// stops that older image from landing on this cell after the new one.
			if (holder.imageContainer != null) {
				holder.imageContainer.cancelRequest();
			}
			// The same placeholder serves as default and error image, so the cell shows it while
			// loading and keeps it if the load fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.courseImg, R.drawable.dft_course, R.drawable.dft_course);
			holder.imageContainer = RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(item.getImg_url()), listener);
		}catch(Exception e){
			LogUtil.e("Volley","利用Volley加载图片失败");
			e.printStackTrace();
		}
		
		return convertView;
	}

	public void notifyDataSetChanged(List<MyCourseItem> list) {
		mItems = list;
		super.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(List<MyCourseItem> list, boolean isEditing) {
		// Both fields change before the redraw, so every cell rebinds with the new list and mode
		// together.
		mItems = list;
		this.isEditing = isEditing;
		super.notifyDataSetChanged();
	}
	
	private static class Holder {
		
		ImageView courseImg;
		
		ImageView checkImg;

		TextView courseName;
		
		View checkLayout;
		
		ViewGroup avatarLayout;

		ImageLoader.ImageContainer imageContainer;
	}

}
