/*
 * Shows the device's images in a grid, lets the user toggle up to MAX_COUNT of them, and returns
 * their paths when Done is tapped. Two structures stay in step: each PhotoModel's checked flag
 * drives the grid icon, while the selected list keeps the paths in tap order for the result.
 * onCreate loads all paths once, synchronously. After that, every tap updates both structures,
 * redraws the grid and refreshes the Done label.
 */
package com.bridalia.app.v4.photoselector.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bridalia.app.R;
import com.bridalia.app.v4.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择页:列出设备上的图片(MediaStore),最多选MAX_COUNT张,
 * 点"完成"以RESULT_OK返回,选中的本地路径按选择顺序放在KEY_PHOTOS(ArrayList<String>)里
 */
public class PhotoSelectorActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String KEY_PHOTOS = "photos";
    public static final int MAX_COUNT = 9;

    /**
     * Filled once by loadPhotos. Its indices are the grid positions that the adapter and the click
     * handler share.
     */
    private final List<PhotoModel> photos = new ArrayList<PhotoModel>();
    /**
     * Holds paths in the order they were picked. Removing one keeps the rest in order: picking A,
     * B and C, then unpicking B, leaves [A, C].
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private TextView tvDone;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector);

        findViewById(R.id.tv_photo_back).setOnClickListener(this);
        tvDone = (TextView) findViewById(R.id.tv_photo_done);
        tvDone.setOnClickListener(this);
        TextView tvEmpty = (TextView) findViewById(R.id.tv_photo_empty);
        GridView gridView = (GridView) findViewById(R.id.gv_photos);
        adapter = new PhotoAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // Loading must finish before the empty check below, because that check decides visibility
        // from the filled list.
        loadPhotos();
        tvEmpty.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        refreshDone();
    }

    /**
     * 按加入时间从新到旧读出设备上的图片路径,跳过文件已不存在的记录
     */
    private void loadPhotos() {
        photos.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor skips the loop, which leaves the list empty and shows the empty view.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Drops records whose file is gone from disk, so they never reach the grid.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    photos.add(new PhotoModel(path));
                }
            }
        } catch (Exception e) {
            // A failed query is only logged. Anything added before the failure stays, and the page
            // shows that partial list.
            e.printStackTrace();
        } finally {
            // Closed in finally so that the cursor is released on both success and failure.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoModel model = photos.get(position);
        // Unchecking removes the entry by path value, not by index, so the remaining selections
        // keep their order.
        if (model.isChecked()) {
            model.setChecked(false);
            selected.remove(model.getOriginalPath());
        } else if (selected.size() >= MAX_COUNT) {
            Toast.makeText(this, "最多选择" + MAX_COUNT + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            model.setChecked(true);
            selected.add(model.getOriginalPath());
        }
        adapter.notifyDataSetChanged();
        refreshDone();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_photo_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.tv_photo_done) {
            // refreshDone disables Done while nothing is chosen, and this guard also blocks an
            // empty result.
            if (selected.isEmpty()) {
                Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            // A copy is sent so that the result does not share the live list.
            data.putStringArrayListExtra(KEY_PHOTOS, new ArrayList<String>(selected));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void refreshDone() {
        // Shows the count over the cap; for example, three picks read 完成(3/9).
        tvDone.setText("完成(" + selected.size() + "/" + MAX_COUNT + ")");
        tvDone.setEnabled(!selected.isEmpty());
    }

    private class PhotoAdapter extends BaseAdapter {
        private final Context context;

        PhotoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the photos list is not reordered after
            // loading.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are reused, so every call below sets both the image and the check icon;
                // this stops a recycled cell from showing another photo's state.
                convertView = View.inflate(context, R.layout.item_photo_selector, null);
            }
            ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            ImageView ivCheck = (ImageView) convertView.findViewById(R.id.iv_photo_check);
            PhotoModel model = photos.get(position);
            // Loads the file through Glide and crops it to fill the cell.
            Glide.with(context).load(new File(model.getOriginalPath())).centerCrop().into(ivPhoto);
            ivCheck.setImageResource(model.isChecked() ? R.drawable.v4_check_on : R.drawable.v4_check_normal);
            return convertView;
        }
    }
}
