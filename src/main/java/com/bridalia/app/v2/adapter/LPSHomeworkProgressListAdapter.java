/*
 * Lists homework entries, each with a chapter label from its row position and an
 * uploaded/not-uploaded status driven by is_update. Rows keep a Holder as their tag, and
 * notifyDataSetChanged(List) swaps the backing list before a redraw.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.entity.HomeworkItem;

import java.util.List;

@SuppressLint("InflateParams")
public class LPSHomeworkProgressListAdapter extends BaseAdapter {
	private Context context;
	private List<HomeworkItem> mItems;

	public LPSHomeworkProgressListAdapter(Context context,
			List<HomeworkItem> items) {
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
		// Rows are identified by the homework id.
		return mItems.get(position).getHomework_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (null == convertView) {
			convertView = View.inflate(context,
					R.layout.item_lps_homework_progress, null);

			holder = new Holder();
			holder.homeworkName = (TextView) convertView
					.findViewById(R.id.lps_homework_name);
			holder.homeworkRank = (TextView) convertView
					.findViewById(R.id.lps_homework_rank);
			holder.hasUpload = (TextView) convertView
					.findViewById(R.id.lps_homework_uploaded);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		HomeworkItem item = mItems.get(position);
		holder.homeworkName.setText(item.getHomework_name());
		// Numbering follows the list order, so row 0 reads 第1章 whatever the item holds.
		holder.homeworkRank.setText("第" + (position + 1) + "章");

		// is_update picks the status string, its colour and the name colour together. Each branch
		// sets all three, so a recycled row never keeps the previous entry's state.
		if (item.isIs_update()) {
			holder.hasUpload.setText(context.getString(R.string.txt_uploaded_yes));
			holder.hasUpload.setTextColor(context.getResources().getColor(R.color.v2_maizi_blue));
			holder.homeworkName.setTextColor(context.getResources().getColor(
					R.color.C2));
		} else {
			holder.hasUpload.setText(context.getString(R.string.txt_uploaded_no));
			holder.hasUpload.setTextColor(context.getResources().getColor(R.color.v2_maizi_red));
			holder.homeworkName.setTextColor(context.getResources().getColor(
					R.color.C1));
		}

		return convertView;
	}

	/**
	 * Stores the caller's list itself and redraws every row.
	 */
	public void notifyDataSetChanged(List<HomeworkItem> list) {
		mItems = list;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		TextView homeworkName;
		TextView homeworkRank;
		TextView hasUpload;
	}
}
