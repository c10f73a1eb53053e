/*
 * Shows a list of VocationStageItem rows in two layouts: items whose isTitle() is true get a stage
 * row with a name and a collapsible description, and the rest get a lesson row with a network
 * image, a name and status markers. getItemViewType picks the layout and getViewTypeCount declares
 * two, so the list recycles each layout only into rows of the same type. The first row, when it is
 * a stage row, also shows the description text cDesc above the stage. notifyDataSetChanged(String,
 * List) swaps both the items and that text before redrawing. The context must be an Activity,
 * because getView casts it to inflate rows.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.VocationStageItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.List;

@SuppressLint("InflateParams")
public class VocationStageListAdapter extends BaseAdapter {
	private final String TAG = "VocationStageListAdapter";
	/**
	 * Must match the number of distinct values getItemViewType returns (0 and 1); the list uses
	 * those values as recycle-pool indexes, so each must lie in 0..TYPE_COUNT-1.
	 */
	private final int TYPE_COUNT = 2;
	private final int TYPE_STAGE = 0;
	private final int TYPE_LESSON = 1;
	/**
	 * Overwritten at the start of every getView call and read only inside it.
	 */
	private int currentType;
	private Context mContext;
	private List<VocationStageItem> mItems;
	private String cDesc;
	/**
	 * The list is kept as the same reference passed in; getCount, getItem and getView all read it
	 * directly.
	 */
	public VocationStageListAdapter(String desc,Context context,List<VocationStageItem> items) {
		LogUtil.d(TAG, "new VocationStageListAdapter");
		this.mContext=context;
		cDesc=desc;
		this.mItems=items;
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
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Only two outcomes: a title item gives TYPE_STAGE (0), any other item gives TYPE_LESSON (1);
	 * the initial value is always replaced.
	 */
	@Override
	public int getItemViewType(int position) {
		VocationStageItem item = mItems.get(position);
		int type=TYPE_STAGE;
		if(item.isTitle()){
			type=TYPE_STAGE;
		}else{
			type = TYPE_LESSON;
		}
		return type;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		currentType = getItemViewType(position);
		// 加载阶段布局
		if (currentType == TYPE_STAGE) {
			Holder holder = null;
			// A new row is inflated and its views are cached in a Holder on the tag; a recycled
			// row reuses that Holder, and since pools are per type, it holds the fields of this
			// same layout.
			if (mView == null) {
				holder = new Holder();
				mView = ((Activity)mContext).getLayoutInflater()
						.inflate(R.layout.item_vocation_stage, null);
				holder.stageName = (TextView) mView
						.findViewById(R.id.vocation_stage_name);
				holder.stageDesc = (TextView) mView
						.findViewById(R.id.vocation_stage_desc);
				holder.splitBlock = mView.findViewById(R.id.career_detail_split_block);
				holder.careerDescView = mView.findViewById(R.id.career_detail_desc);
				holder.tvCareerDesc = (TextView) mView.findViewById(R.id.career_detail_desc_tv);
				mView.setTag(holder);
			} else {
				holder = (Holder) mView.getTag();
			}
			// Both branches set both views, because a recycled row may come from position 0 or
			// from any later one. String.valueOf turns a null description into the text "null".
			if(position == 0){
				holder.careerDescView.setVisibility(View.VISIBLE);
				holder.splitBlock.setVisibility(View.GONE);
				holder.tvCareerDesc.setText(String.valueOf(cDesc).trim());
			}else{
				holder.careerDescView.setVisibility(View.GONE);
				holder.splitBlock.setVisibility(View.VISIBLE);
			}
			
			// The anonymous listener below needs a final reference to this row's Holder.
			final Holder holder1 = holder;
			VocationStageItem item = mItems.get(position);
			holder.stageName.setText(item.getStageName());
			// Each bind resets the row to two lines with an end ellipsis, so an expanded
			// description from a reused row does not carry over.
			holder.stageDesc.setText(String.valueOf(item.getStageDesc()).trim());
			holder.stageDesc.setMaxLines(2);
			holder.stageDesc.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			// Tapping toggles the line limit: at 2 lines it grows to 20, and at any other limit it
			// returns to 2 with an ellipsis. getMaxLines needs API 16, which the annotations
			// declare.
			holder.stageDesc.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi") 
				@TargetApi(16)
				public void onClick(View v) {
					try {
						if (holder1.stageDesc.getMaxLines() == 2) {
							holder1.stageDesc.setMaxLines(20);
						} else {
							holder1.stageDesc.setMaxLines(2);
							holder1.stageDesc.setEllipsize(TextUtils.TruncateAt
									.valueOf("END"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// 加载课程布局
		else if (currentType == TYPE_LESSON) {
			Holder holder = null;
			if (mView == null) {
				holder = new Holder();
				mView = ((Activity)mContext).getLayoutInflater()
						.inflate(R.layout.item_vocation_lesson, null);
				holder.netLessonImg = (NetworkImageView) mView
						.findViewById(R.id.vocation_lesson_img);
				holder.lessonName = (TextView) mView
						.findViewById(R.id.vocation_lesson_name);
				holder.lessonState = (ImageView) mView
						.findViewById(R.id.vocation_lesson_state);
				holder.lessonBottomLine = mView
						.findViewById(R.id.vocation_lesson_bottom_line);
				mView.setTag(holder);
			} else {
				holder = (Holder) mView.getTag();
			}
			final VocationStageItem item = mItems.get(position);
			holder.lessonName.setText(item.getLessonName());
			// INVISIBLE hides the icon but keeps its space, so the lesson name does not shift
			// between rows.
			if(item.isUpdating()){
				holder.lessonState.setVisibility(View.VISIBLE);
			}else{
				holder.lessonState.setVisibility(View.INVISIBLE);
			}
			// The last lesson row hides its divider; every other row shows it again, undoing any
			// state left by recycling.
			if(item.isLast()){
				holder.lessonBottomLine.setVisibility(View.INVISIBLE);
			}else{
				holder.lessonBottomLine.setVisibility(View.VISIBLE);
			}
					
			try {
				// The default image shows while loading and the same drawable shows on failure;
				// the item's URL passes through VolleyUtil.encodeImageUrl first. Any exception is
				// logged and the row is still returned.
				holder.netLessonImg.setDefaultImageResId(R.drawable.dft_course);
				holder.netLessonImg.setErrorImageResId(R.drawable.dft_course);
				holder.netLessonImg.setImageUrl(VolleyUtil.encodeImageUrl(item
						.getImg_url()), RequestManager.getImageLoader());
			} catch (Exception e) {
				LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
				e.printStackTrace();
			}
		}
		return mView;
	}

	/**
	 * One holder class serves both layouts; only the fields of the inflated layout are set, and
	 * the others stay null.
	 */
	private static class Holder {
		NetworkImageView netLessonImg;
		TextView lessonName;
		ImageView lessonState;
		TextView stageName;
		TextView stageDesc;
		View lessonBottomLine;
		View splitBlock;
		View careerDescView;
		TextView tvCareerDesc;
	}
	
	/**
	 * The list and text are replaced before super.notifyDataSetChanged, so the redraw reads the
	 * new data through getCount and getView.
	 */
	public void notifyDataSetChanged(String desc,List<VocationStageItem> items) {
		this.mItems = items;
		this.cDesc = desc;
		super.notifyDataSetChanged();
	}

}
