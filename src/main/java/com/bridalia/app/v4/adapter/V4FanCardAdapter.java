/*
 * Supplies FanListView cards, each showing a V4Major's direction image and direction name. It
 * holds the caller's list, and a null list counts as empty. A card is inflated only when no
 * recycled view is offered, and its two views are looked up by id on every bind.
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
import com.bridalia.app.v4.entity.V4Major;

import java.util.List;

/**
 * 专业方向的扇形卡片(FanListView):方向图片和方向名称
 */
public class V4FanCardAdapter extends BaseAdapter {

    private Context context;
    private List<V4Major> mDatas;

    public V4FanCardAdapter(Context context, List<V4Major> datas) {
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
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_v4_fan_card, null);
        }
        ImageView ivImg = (ImageView) convertView.findViewById(R.id.iv_direction_img);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_direction_name);
        V4Major major = mDatas.get(position);
        tvName.setText(major.getDirection_name());
        // Glide shows the launcher icon until direction_img loads. Loading into the same ImageView
        // replaces the request a recycled card was still running, so an old image does not land on
        // the new card.
        Glide.with(context).load(major.getDirection_img()).placeholder(R.drawable.ic_launcher).into(ivImg);
        return convertView;
    }
}
