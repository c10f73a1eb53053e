/*
 * Backs a grid of local image paths, loading each one as a center-cropped thumbnail and toggling
 * its selection on tap. Selected paths are kept in the static mSelectedImage list in the order
 * they were picked, so they outlive this adapter and any activity and can be read by other
 * screens. The cap comes from SelectPicActivity.ALLOW_MAX. After every accepted change the
 * listener receives the new selection count.
 */
package com.bridalia.app.v3.picture.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridalia.app.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 选图网格的适配器，点击图片选中/取消；选中的图片路径保存在静态的mSelectedImage中，供发帖页读取
 */
@SuppressLint("InflateParams")
public class MyAdapter extends BaseAdapter {

	/**
	 * 用户选择的图片（本地路径），按选择顺序
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();

	public interface OnSelectChangedListener {
		void onSelectChanged(int count);
	}

	private Context mContext;
	private List<String> mPaths;
	private OnSelectChangedListener mListener;

	public MyAdapter(Context context, List<String> paths, OnSelectChangedListener listener) {
		this.mContext = context;
		this.mPaths = paths;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public String getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_select_pic, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_select_pic_image);
			holder.check = (ImageView) convertView.findViewById(R.id.item_select_pic_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A recycled row may still show another path, so the image, the check state and the click
		// listener are all rebound here for this position's path.
		final String path = mPaths.get(position);
		Glide.with(mContext).load(new File(path)).centerCrop().into(holder.image);
		showChecked(holder, mSelectedImage.contains(path));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedImage.contains(path)) {
					mSelectedImage.remove(path);
					showChecked(holder, false);
				} else if (mSelectedImage.size() >= SelectPicActivity.ALLOW_MAX) {
					Toast.makeText(mContext, "最多只能选择" + SelectPicActivity.ALLOW_MAX + "张图片", Toast.LENGTH_SHORT).show();
					return;
				} else {
					mSelectedImage.add(path);
					showChecked(holder, true);
				}
				if (mListener != null) {
					mListener.onSelectChanged(mSelectedImage.size());
				}
			}
		});
		return convertView;
	}

	/**
	 * The selected state drives the check icon's selector state, its visibility and a dark tint
	 * over the thumbnail; a zero filter color clears the tint on unselected rows.
	 */
	private void showChecked(Holder holder, boolean checked) {
		holder.check.setSelected(checked);
		holder.check.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		// 选中的图片变暗
		holder.image.setColorFilter(checked ? 0x77000000 : 0x00000000);
	}

	private static class Holder {
		ImageView image;
		ImageView check;
	}
}
