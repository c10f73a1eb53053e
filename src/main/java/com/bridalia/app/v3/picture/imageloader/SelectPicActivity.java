/*
 * Lets the user pick several gallery images. On create it queries the media store on a background
 * thread, then on the main thread fills the path list and attaches a MyAdapter, which keeps the
 * done button's count current through onSelectChanged. Picks are held in MyAdapter.mSelectedImage,
 * not in a result intent. Done returns RESULT_OK and back returns RESULT_CANCELED; neither one
 * clears that list.
 */
package com.bridalia.app.v3.picture.imageloader;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bridalia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册中选择多张图片，选中的路径在MyAdapter.mSelectedImage中，点击完成返回RESULT_OK
 */
public class SelectPicActivity extends Activity implements View.OnClickListener, MyAdapter.OnSelectChangedListener {

	/**
	 * 本次最多可选的张数，由调用者在启动前设置
	 */
	public static int ALLOW_MAX = 9;

	private GridView mGridView;
	private TextView mDoneBtn;
	private final List<String> mPaths = new ArrayList<String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		mGridView = (GridView) findViewById(R.id.select_pic_grid);
		mDoneBtn = (TextView) findViewById(R.id.select_pic_done);
		mDoneBtn.setOnClickListener(this);
		findViewById(R.id.select_pic_back).setOnClickListener(this);
		// Shows the count already in the shared selection before the grid exists, because the list
		// persists between launches; for example, three earlier picks with the default cap give
		// 完成(3/9).
		onSelectChanged(MyAdapter.mSelectedImage.size());
		loadImages();
	}

	/**
	 * 在后台查询相册中的图片（新的在前），完成后显示网格
	 */
	private void loadImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> paths = new ArrayList<String>();
				Cursor cursor = null;
				try {
					// Only the file path column is read, for JPEG or PNG rows, with the newest
					// modification first.
					cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.DATA },
							MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
							new String[] { "image/jpeg", "image/png" },
							MediaStore.Images.Media.DATE_MODIFIED + " DESC");
					while (cursor != null && cursor.moveToNext()) {
						String path = cursor.getString(0);
						// Rows whose path is null or whose file no longer exists are dropped, so
						// every grid entry can be loaded from disk.
						if (path != null && new File(path).exists()) {
							paths.add(path);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// The adapter must be set on the main thread; the worker's list is copied into
				// mPaths there before the adapter is created.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPaths.clear();
						mPaths.addAll(paths);
						mGridView.setAdapter(new MyAdapter(SelectPicActivity.this, mPaths, SelectPicActivity.this));
					}
				});
			}
		}).start();
	}

	@Override
	public void onSelectChanged(int count) {
		mDoneBtn.setText("完成(" + count + "/" + ALLOW_MAX + ")");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.select_pic_done) {
			setResult(RESULT_OK);
			finish();
		} else if (id == R.id.select_pic_back) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
