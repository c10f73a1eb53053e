/*
 * Shows lessons in a selectable download list. Each row gives the lesson rank and video name, the
 * course name, and either a downloaded icon or a checkbox that mirrors the item's checked flag.
 * Selection state lives in the items, so callers change the flag and then redraw through
 * notifyDataSetChanged.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.MyTextUtils;

import java.util.List;

/**
 * 视图类,提供版面布局
 * @Filename: PlayingDownloadListAdapter.java
 * @Description: ListView中设置下载列表
 */

@SuppressLint("InflateParams")
public class PlayingDownloadListAdapter extends BaseAdapter {

	private final String TAG = "PlayingDownloadListAdapter";
	
	private Context context;
	
	private List<LessonItem> mItems;

	public PlayingDownloadListAdapter(Context context, List<LessonItem> mItems) {
		LogUtil.d(TAG,"new PlayingDownloadListAdapter");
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
		// Row ids are video ids.
		return mItems.get(position).getVideo_id();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_playing_download, null);
			holder = new Holder();
			holder.tvCourseName = (TextView) convertView.findViewById(R.id.playing_down_course_name);
			holder.tvLessonName = (TextView) convertView.findViewById(R.id.playing_down_lesson_name);
			holder.isChecked = (ImageView) convertView.findViewById(R.id.playing_down_checked);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		LessonItem item = mItems.get(position);
		// Rank and name are joined by one space; for example, rank 3 and name Intro give "3
		// Intro".
		holder.tvLessonName.setText(item.getLessonRank()+" " + item.getVideo_name());
		// Downloaded lessons show the downloaded icon in place of the checkbox, whatever their
		// checked flag.
		if(item.isDownload()) {
			// If highlighting throws, the same prefixed text is shown without colour.
			try {
				holder.tvCourseName.setText(MyTextUtils.highlight("[已下载]" + item.getCourseName(), "[已下载]", Color.parseColor("#5ECFBA")));
			} catch (Exception e) {
				holder.tvCourseName.setText("[已下载]" + item.getCourseName());
			}
			holder.isChecked.setImageResource(R.drawable.ic_has_download);
		} else {
			holder.tvCourseName.setText(item.getCourseName());
			if(item.isChecked()) {
				holder.isChecked.setImageResource(R.drawable.ic_checkbox_check);
			} else {
				holder.isChecked.setImageResource(R.drawable.ic_checkbox_normal);
			}
		}
		
		return convertView;
	}

	public void notifyDataSetChanged(List<LessonItem> list, String text) {
		// Replaces the list reference and then redraws every row.
		mItems = list;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		
		TextView tvCourseName;
		
		TextView tvLessonName;

		ImageView isChecked;
	}
	
}
