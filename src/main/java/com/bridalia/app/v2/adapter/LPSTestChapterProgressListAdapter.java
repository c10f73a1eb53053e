/*
 * Lists test chapters with a chapter number, a name and a done state. getView reuses rows through
 * a tagged Holder and takes the item at the position. It then shows either a completed label or an
 * action button that carries the item's own click listener, so what a click does is decided by the
 * TestChapterItem objects rather than by the adapter.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.entity.TestChapterItem;

import java.util.List;

/**
 * 高标准项目测试Activity的adapter
 */
@SuppressLint("InflateParams")
public class LPSTestChapterProgressListAdapter extends BaseAdapter {

	private Context context;
	private List<TestChapterItem> mItems;

	public LPSTestChapterProgressListAdapter(Context context,
			List<TestChapterItem> items) {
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
		return mItems.get(position).getChapter_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_lps_test_chapter_progress, null);
			holder = new Holder();
			holder.homeworkName = (TextView) convertView.findViewById(R.id.lps_test_chapter_name);
			holder.homeworkRank = (TextView) convertView.findViewById(R.id.lps_test_chapter_rank);
			holder.hasDone = (TextView) convertView.findViewById(R.id.lps_test_chapter_done);
			holder.doIt = (Button) convertView.findViewById(R.id.lps_test_chapter_do_it);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		TestChapterItem item;
		// If reading the item throws, a placeholder named "加载失败" and marked not done is bound
		// instead, so the row still renders rather than failing the whole list.
		try {
			item = mItems.get(position);
		} catch (Exception e) {
			item = new TestChapterItem();
			item.setChapter_name("加载失败");
			item.setIs_done(false);
		}
		
		holder.homeworkName.setText(item.getChapter_name());
		// Chapter numbers come from the position, not from the item; position 0 shows "第1章".
		holder.homeworkRank.setText("第" + (position + 1) + "章");
		// Done rows hide the button with INVISIBLE, which keeps its space, and grey the name with
		// C3. Open rows hide the label with GONE, show the button and use C1. The listener is only
		// needed while the button is visible, so it is attached in the open branch.
		if (item.isIs_done()) {
			holder.hasDone.setVisibility(View.VISIBLE);
			holder.doIt.setVisibility(View.INVISIBLE);
			holder.hasDone.setText(context.getString(R.string.txt_pass_complete));
			holder.homeworkName.setTextColor(context.getResources().getColor(R.color.C3));
		} else {
			holder.hasDone.setVisibility(View.GONE);
			holder.doIt.setVisibility(View.VISIBLE);
			holder.doIt.setOnClickListener(item.getOnClickListener());
			holder.homeworkName.setTextColor(context.getResources().getColor(R.color.C1));
		}

		return convertView;
	}

	public void notifyDataSetChanged(List<TestChapterItem> items) {
		this.mItems = items;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		TextView homeworkName;
		TextView homeworkRank;
		TextView hasDone;
		Button doIt;
	}
}
