/*
 * Backs a ranking list whose first two rows are views passed in by the caller: a progress view and
 * a rank title view. One inflated row per StudentItem follows them. Positions are shifted by two
 * throughout: getCount adds two, getItem and getItemId return null and 0 for the two header
 * positions, and getView maps position p to mItems[p - 2]. Three view types keep ListView from
 * handing a header view to a student row for reuse. notifyDataSetChanged(List) swaps in a new list
 * reference and redraws.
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
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.StudentItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 通关学力pk——排行榜adapter
 */
@SuppressLint("InflateParams")
public class LPSMyCourseRankListAdapter extends BaseAdapter {
	
	private final String TAG = "LPSMyCourseListAdapter";
	/**
	 * Must match the number of distinct values getItemViewType returns, so that recycled views are
	 * only passed back to rows of the same type.
	 */
	private final int TYPE_COUNT = 3; // item类型个数
	private final int FIRST_TYPE = 0; // 第一条显示的内容
	private final int SECOND_TYPE = 1; // 第二条显示的内容
	private final int OTHERS_TYPE = 2; // 余下的内容
	private Context context;
	private List<StudentItem> mItems;
	private View progressView;
	private View rankTitleView;
	/**
	 * Indexes 0 to 2 are the badges for ranks 1 to 3, and index 3 is shared by every lower rank;
	 * KINGS only has entries for the top three.
	 */
	private static final int[] RANKS = { R.drawable.ic_rank_1, R.drawable.ic_rank_2, R.drawable.ic_rank_3, R.drawable.ic_rank_4 };
	private static final int[] KINGS = new int[] { R.drawable.ic_king_1, R.drawable.ic_king_2, R.drawable.ic_king_3 };

	public LPSMyCourseRankListAdapter(Context context, RequestQueue mQueue, List<StudentItem> items, View progressView, View rankTitleView) {
		LogUtil.d(TAG, "new LPSMyCourseListAdapter");
		this.context = context;
		this.mItems = items;
		this.progressView = progressView;
		this.rankTitleView = rankTitleView;
	}

	// 前两行分别为进度和排行榜标题
	@Override
	public int getCount() {
		// For example, three students give five rows: progress, title, then the three students.
		return mItems.size() + 2;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {

		return position == 0 ? FIRST_TYPE : position == 1 ? SECOND_TYPE : OTHERS_TYPE;
	}

	@Override
	public Object getItem(int position) {
		return position > 1 ? mItems.get(position - 2) : null;
	}

	@Override
	public long getItemId(int position) {
		// Header rows have no backing item, so they report 0 instead of a user id.
		return position > 1 ? mItems.get(position - 2).getUser_id() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mCourseView;
		Holder holder = null;
		int mType = getItemViewType(position);
		if (mType == FIRST_TYPE) {
			// Header views are returned as they are on every call, and convertView is ignored for
			// them.
			mCourseView = progressView;
		} else if (mType == SECOND_TYPE) {
			mCourseView = rankTitleView;
		} else {
			mCourseView = convertView;
			if (mCourseView == null) {
				// Inflated only when no recycled row is available; the Holder caches the child
				// lookups on the view's tag so that reuse skips findViewById.
				mCourseView = View.inflate(context, R.layout.item_lps_my_course_rank_list, null);
				holder = new Holder();
				holder.avatar = (CircleImageView) mCourseView.findViewById(R.id.lps_rank_avata);
				holder.hat = (ImageView) mCourseView.findViewById(R.id.lps_rank_hat);
				holder.courseName = (TextView) mCourseView.findViewById(R.id.lps_rank_name);
				holder.rank = (TextView) mCourseView.findViewById(R.id.lps_rank_rank);
				holder.power = (TextView) mCourseView.findViewById(R.id.lps_rank_study_power);
				mCourseView.setTag(holder);
			} else {
				holder = (Holder) mCourseView.getTag();
			}

			int offset = 2;
			StudentItem item = mItems.get(position - offset);
			holder.courseName.setText(item.getUser_name());
			// Displayed rank is the list index plus one, so position 2 shows "1"; String.valueOf
			// keeps setText from treating the number as a resource id.
			holder.rank.setText(String.valueOf(position - offset + 1));
			holder.power.setText(item.getStudy_power() + "学力");
			// Positions 2, 3 and 4 are the top three; position 4 gives index 2, rank "3", RANKS[2]
			// and KINGS[2]. Position 5 gives rank "4", the shared RANKS[3] badge and an INVISIBLE
			// hat, which keeps its layout space. Both branches set the badge and the hat, so a
			// recycled row never keeps the crown of a previous item.
			if (position < 5) {
				holder.rank.setBackgroundResource(RANKS[position - offset]);
				holder.hat.setVisibility(View.VISIBLE);
				holder.hat.setImageResource(KINGS[position - offset]);
			} else {
				holder.rank.setBackgroundResource(RANKS[3]);
				holder.hat.setVisibility(View.INVISIBLE);
			}
			
			String imgUrl = item.getAvatar();

			// With an empty avatar URL, the default avatar resource is set and a null URL is
			// passed instead of a load request. If a load attempt throws, the default image is set
			// directly and the error is logged.
			if (!TextUtils.isEmpty(imgUrl)) {
				try {
					holder.avatar.setDefaultImageResId(R.drawable.dft_avatar_msg);
					holder.avatar.setErrorImageResId(R.drawable.dft_avatar_msg);
					holder.avatar.setImageUrl(VolleyUtil.encodeImageUrl(imgUrl), RequestManager.getImageLoader());
				} catch (Exception e) {
					LogUtil.e("Volley/Debug", "利用NetworkImageView加载图片失败");
					holder.avatar.setImageResource(R.drawable.dft_avatar_msg);
					e.printStackTrace();
				}
			} else {
				holder.avatar.setDefaultImageResId(R.drawable.dft_avatar_msg);
				holder.avatar.setImageUrl(null, RequestManager.getImageLoader());
			}
			
		}

		return mCourseView;
	}

	/**
	 * Replaces the list reference the adapter holds, not its contents, before triggering a redraw,
	 * so later getView calls read from the new list.
	 */
	public void notifyDataSetChanged(List<StudentItem> items) {
		this.mItems = items;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		ImageView hat;
		TextView rank;
		TextView courseName;
		TextView power;
		CircleImageView  avatar;
	}
}
