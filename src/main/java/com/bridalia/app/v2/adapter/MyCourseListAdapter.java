/*
 * Fills a list with course rows of several kinds, choosing one of four layouts by the course type
 * each item reports. The kinds are a section title, a career course with its last study time, a
 * hot course, and one shared layout for viewed, other and collected courses. Each inflated view
 * carries a holder recording the type it was built for. getView drops a recycled view whose
 * recorded type differs from the row's and inflates a fresh one instead. The list is held by
 * reference and replaced through notifyDataSetChanged.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.TimeUtil;

import java.util.List;

/**
 * 视图类,提供版面布局
 * @使用NetWorkImageView来加载图片
 * @Filename: MyCourseListAdapter.java
 * @Description: ListView中设置我的课程列表
 */

@SuppressLint("InflateParams")
public class MyCourseListAdapter extends BaseAdapter {

	private final String TAG = "MyCourseListAdapter";
	
	private Context context;
	
	private List<MyCourseItem> mItems;
	/**
	 * Scratch value set at the start of each getView call from the row's item; nothing reads it
	 * between calls.
	 */
	private int currentType;
	
	/**
	 * Compared against MyCourseItem.getCourseType(). TYPE_VIEW, TYPE_OTHER and TYPE_COLLECTION
	 * share one layout; the others each have their own.
	 */
	public final static int TYPE_TITLE = 0;
	public final static int TYPE_CAREER = 1;
	public final static int TYPE_OTHER = 2;
	public final static int TYPE_COLLECTION = 3;
	
	public final static int TYPE_HOT = 4;
	public final static int TYPE_VIEW = 5;

	public MyCourseListAdapter(Context context, RequestQueue mQueue, List<MyCourseItem> mItems) {
		LogUtil.d(TAG,"new MyCourseListAdapter");
		this.context = context;
		this.mItems = mItems;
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
		return mItems.get(position).getCourse_id();
	}
	
	@Override
	public int getItemViewType(int position) {
		MyCourseItem item = mItems.get(position);
		// getViewTypeCount is not overridden, so BaseAdapter's default of one type applies and the
		// list may pass any recycled view to any row; getView therefore checks the holder's stored
		// type itself.
		return item.getCourseType();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		currentType = getItemViewType(position);
		if(convertView != null) {
			Holder preHolder = (Holder) convertView.getTag();
			// The match is exact, so a view built for TYPE_OTHER is not reused for a
			// TYPE_COLLECTION row even though both use the same layout.
			if(preHolder.courseType != currentType) {
				convertView = null;
			} 
		}
		
		
		// A title row fills only the name field of its holder; the image and time fields stay
		// null.
		if(currentType == TYPE_TITLE) {//分割标签
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_my_course_title, null);
				Holder holder = new Holder();
				holder.courseName = (TextView) convertView.findViewById(R.id.my_course_title);
				holder.courseType = currentType;
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();
			
			MyCourseItem item = mItems.get(position);
			holder.courseName.setText(item.getName());
			
		} else if(currentType == TYPE_CAREER) {//职业学习课程
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_my_course_list_join, null);
				Holder holder = new Holder();
				holder.netImg = (NetworkImageView) convertView.findViewById(R.id.join_course_avata);
				holder.courseName = (TextView) convertView.findViewById(R.id.join_course_name);
				holder.lastStudyTime = (TextView) convertView.findViewById(R.id.join_course_lasttime);
				holder.courseType = currentType;
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();

			MyCourseItem item = mItems.get(position);
			holder.courseName.setText(item.getName());
			
			// An empty or null last study time shows the fixed no-time text instead of passing the
			// value to TimeUtil.time2befor.
			if(TextUtils.isEmpty(item.getLast_study_time())) {
				holder.lastStudyTime.setText("上次学习时间：无");
			} else {
				holder.lastStudyTime.setText("上次学习时间："+TimeUtil.time2befor(item.getLast_study_time()));
			}

			try{
				// Default and error images are set before the URL, so the placeholder appears at
				// once and stays if the load fails.
				holder.netImg.setDefaultImageResId(R.drawable.dft_course);
				holder.netImg.setErrorImageResId(R.drawable.dft_course);
				// Exceptions from encoding the URL or starting the load are logged and swallowed,
				// so the row still shows its name and the placeholder.
				holder.netImg.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()),RequestManager.getImageLoader());
			}catch(Exception e){
				LogUtil.e("Volley","利用NetworkImageView加载图片失败");
				e.printStackTrace();
			}
		} 
		else if(currentType == TYPE_VIEW || currentType == TYPE_OTHER || currentType == TYPE_COLLECTION) {//其他
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_my_course_list, null);
				Holder holder = new Holder();
				holder.netImg = (NetworkImageView) convertView.findViewById(R.id.my_course_avata);
				holder.courseName = (TextView) convertView.findViewById(R.id.my_course_name);
				holder.courseType = currentType;
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();

			MyCourseItem item = mItems.get(position);
			holder.courseName.setText(item.getName());

			try{
				holder.netImg.setDefaultImageResId(R.drawable.dft_course);
				holder.netImg.setErrorImageResId(R.drawable.dft_course);
				holder.netImg.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()),RequestManager.getImageLoader());
			}catch(Exception e){
				LogUtil.e("Volley","利用NetworkImageView加载图片失败");
				e.printStackTrace();
			}
		} 
		else if(currentType == TYPE_HOT) {//推荐课程
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_my_course_list_hot, null);
				Holder holder = new Holder();
				holder.netImg = (NetworkImageView) convertView.findViewById(R.id.hot_course_avata);
				holder.courseName = (TextView) convertView.findViewById(R.id.hot_course_name);
				holder.courseType = currentType;
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();

			MyCourseItem item = mItems.get(position);
			holder.courseName.setText(item.getName());
			// Logs the URL before encoding, and only for hot course rows.
			LogUtil.d("Volley","img_url:"+item.getImg_url());
			try{
				holder.netImg.setDefaultImageResId(R.drawable.dft_course);
				holder.netImg.setErrorImageResId(R.drawable.dft_course);
				holder.netImg.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()),RequestManager.getImageLoader());
			}catch(Exception e){
				LogUtil.e("Volley","利用NetworkImageView加载图片失败");
				e.printStackTrace();
			}
		} 
		
		return convertView;
	}

	/**
	 * Keeps the passed list by reference, so changes made to it later appear on the next redraw.
	 */
	public void notifyDataSetChanged(List<MyCourseItem> list) {
		mItems = list;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		NetworkImageView netImg;

		TextView courseName;
		TextView lastStudyTime;

		/**
		 * The type this view was inflated for, compared against the row's type when the view is
		 * offered for reuse.
		 */
		int courseType;
	}

}
