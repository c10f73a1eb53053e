/*
 * Renders download records with their course and lesson names, a percent or status label, a
 * progress circle and a thumbnail. It also has an edit mode that swaps the label for a delete
 * checkbox. getView normalises the record's percent, chooses the layout from its download state
 * and edit mode, and then starts a cancellable thumbnail load. Each row's Holder keeps its
 * in-flight image request, so reusing the row cancels the earlier load. Edit mode is switched only
 * through the two-argument notifyDataSetChanged that takes a boolean.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.DownloadInfoEntity;
import com.bridalia.app.v2.utils.FileUtils;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.views.CircleProgressBar;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.List;

@SuppressLint("InflateParams")
public class InfoCenterDownloadListAdapter extends BaseAdapter {
	private final String TAG = "InfoCenterDownloadListAdapter";

	private Context context;
	private List<DownloadInfoEntity> mItems;
	/**
	 * Resolved once in the constructor. Blue marks downloading and finished rows, and red marks
	 * paused, waiting and deleted rows.
	 */
	private int blue;
	private int red;

	/**
	 * When true, rows show the delete checkbox in place of the percent text.
	 */
	private boolean isEditing = false;

	public InfoCenterDownloadListAdapter(Context context, List<DownloadInfoEntity> items) {
		LogUtil.d(TAG, "new InfoCenterDownloadListAdapter");

		this.context = context;
		this.mItems = items;
		this.blue = context.getResources().getColor(R.color.v2_maizi_blue);
		this.red = context.getResources().getColor(R.color.v2_maizi_red);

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
		return mItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (null == convertView) {
			convertView = View.inflate(context, R.layout.item_info_center_download, null);

			holder = new Holder();
			holder.tvCourseName = (TextView) convertView.findViewById(R.id.infocenter_download_course_name);
			holder.tvLessonName = (TextView) convertView.findViewById(R.id.infocenter_download_lesson_name);
			holder.tvPercent = (TextView) convertView.findViewById(R.id.infocenter_download_percent);
			holder.img = (ImageView) convertView.findViewById(R.id.infocenter_download_img);
			holder.progress = (CircleProgressBar) convertView.findViewById(R.id.down_circle_progress);
			holder.progressLayout = convertView.findViewById(R.id.down_progress_layout);
			holder.checkForDel = (ImageView) convertView.findViewById(R.id.ck_infocenter_download);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		DownloadInfoEntity entity = mItems.get(position);

		// Clamps the percent into 0..100 and writes it back into the entity itself, so -5 becomes
		// 0 and 130 becomes 100.
		if (entity.getPercent() < 0){
			entity.setPercent(0);
		} else if (entity.getPercent() > 100){
			entity.setPercent(100);
		}

		holder.tvCourseName.setText(entity.getCourseName());
		holder.tvLessonName.setText(FileUtils.getFileName(entity.getName()));

		// 下载状态：0下载中，1已暂停，2等待中，3已删除，4已完成
		if (entity.getDownState() == 4) {
			// 隐藏进度圈和暂停等状态信息
			holder.progressLayout.setVisibility(View.GONE);

			// State 4 shows the final percent in blue with the progress circle hidden.
			holder.tvPercent.setText(entity.getPercent() + "%");
			holder.tvPercent.setTextColor(blue);
		} else {
			// 显示进度圈
			holder.progressLayout.setVisibility(View.VISIBLE);
			// The tap handler is attached to the progress area only when the entity supplies one.
			if(entity.getOnClickListener() != null) {
				holder.progressLayout.setOnClickListener(entity.getOnClickListener());
			}
		}

		// The checkbox handler is attached only when the entity supplies one.
		if(entity.getOnCheckClickListener() != null){
			holder.checkForDel.setOnClickListener(entity.getOnCheckClickListener());
		}

		// In edit mode the checkbox image follows the entity's checked flag. Outside edit mode the
		// checkbox is hidden and the percent text is shown again.
		if(isEditing) {
			holder.tvPercent.setVisibility(View.GONE);
			holder.checkForDel.setVisibility(View.VISIBLE);
			if(entity.isChecked()){
				holder.checkForDel.setImageResource(R.drawable.ic_checkbox_check);
			}else{
				holder.checkForDel.setImageResource(R.drawable.ic_checkbox_normal);
			}
		} else {
			holder.checkForDel.setVisibility(View.GONE);
			holder.tvPercent.setVisibility(View.VISIBLE);
		}


		// Sets the label and colour for each state, even in edit mode where tvPercent is hidden.
		// State 3 hides the progress circle again after the branch above showed it. State 4 keeps
		// the text set earlier, and other values leave the row unchanged.
		switch (entity.getDownState()) {
		case 0:
			holder.tvPercent.setText(entity.getPercent() + "%");
			holder.tvPercent.setTextColor(blue);
			holder.progress.setPause(false);
			break;
		case 1:
			holder.tvPercent.setText("已暂停");
			holder.tvPercent.setTextColor(red);
			holder.progress.setPause(true);
			break;
		case 2:
			holder.tvPercent.setText("等待中");
			holder.tvPercent.setTextColor(red);
			holder.progress.setWait(true);
			break;
		case 3:
			holder.tvPercent.setText("已删除");
			holder.tvPercent.setTextColor(red);
			holder.progressLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Because the percent was already clamped, the else branch only sees 0. Any exception from
		// setProgress is logged, and the row still renders.
		try {
			if (entity.getPercent() > 0)
				holder.progress.setProgress(entity.getPercent());
			else {
				holder.progress.setProgress(0);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "progress not less than 0", e);
		}

		try {
			// 利用Volley加载图片
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,
					R.drawable.dft_course, R.drawable.dft_course);
			// A recycled row may still have a pending request for an earlier item's thumbnail.
			// Cancelling it stops that image from landing in this row.
			if (holder.imgRequest != null) {
				holder.imgRequest.cancelRequest();
			}
			holder.imgRequest = RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(entity.getImgUrl()),
					listener);
		} catch (Exception e) {
			LogUtil.e("Volley/Debug", "利用Volley加载图片失败");
			holder.img.setImageResource(R.drawable.dft_course);
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Replaces the list and redraws, leaving edit mode unchanged.
	 */
	public void notifyDataSetChanged(List<DownloadInfoEntity> items,
			String courseName) {
		mItems = items;
		super.notifyDataSetChanged();
	}

	/**
	 * Switches edit mode together with the list, so every visible row is rebuilt with or without
	 * its checkbox.
	 */
	public void notifyDataSetChanged(List<DownloadInfoEntity> items, boolean isChecking) {
		this.mItems = items;
		this.isEditing = isChecking;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		TextView tvCourseName;
		TextView tvLessonName;
		TextView tvPercent;
		ImageView img;
		/**
		 * The pending thumbnail load for this row's view, kept so that it can be cancelled when
		 * the view is reused.
		 */
		ImageLoader.ImageContainer imgRequest;
		CircleProgressBar progress;
		View progressLayout;
		ImageView checkForDel;
	}
}
