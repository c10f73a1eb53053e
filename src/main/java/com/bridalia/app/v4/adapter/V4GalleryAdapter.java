/*
 * Supplies gallery items for V41Career entries, each showing a course image, the course name and a
 * learner count. It holds the caller's list, and a null list counts as empty. Views are inflated
 * only when no recycled view is offered and are looked up by id on every bind. The image is loaded
 * with Glide using the launcher icon as placeholder.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridalia.app.R;
import com.bridalia.app.v4.entity.V41Career;

import java.util.List;

/**
 * 职业课程画廊(GalleryView):课程图片、名称和学习人数
 */
public class V4GalleryAdapter extends BaseAdapter {

    private Context context;
    private List<V41Career> mDatas;

    public V4GalleryAdapter(Context context, List<V41Career> datas) {
        this.context = context;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_v4_gallery, null);
        }
        ImageView ivImg = (ImageView) convertView.findViewById(R.id.iv_career_img);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_career_name);
        TextView tvCount = (TextView) convertView.findViewById(R.id.tv_career_count);
        V41Career career = mDatas.get(position);
        tvName.setText(career.getCareer_name());
        // The count is joined directly to the suffix; for example, a student count of 120 shows
        // "120人在学".
        tvCount.setText(career.getStudent_count() + "人在学");
        Glide.with(context).load(career.getImg_url()).placeholder(R.drawable.ic_launcher).into(ivImg);
        return convertView;
    }
}
