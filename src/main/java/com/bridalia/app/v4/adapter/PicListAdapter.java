/*
 * RecyclerView adapter for a row of image URLs. Each item loads its picture with the launcher icon
 * as a placeholder, and a tap opens ShowPicDialog on that URL with the transparent style.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bridalia.app.R;
import com.bridalia.app.v4.dialog.ShowPicDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目图片的横向列表,点击图片显示大图
 */
public class PicListAdapter extends RecyclerView.Adapter<PicListAdapter.ViewHolder> {

    private Context context;
    private List<String> mDatas;

    public PicListAdapter(Context context, List<String> datas) {
        this.context = context;
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of throwing.
        this.mDatas = datas == null ? new ArrayList<String>() : datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(viewGroup.getContext(), R.layout.item_v4_project_pic, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String url = mDatas.get(position);
        Glide.with(context).load(url).placeholder(R.drawable.ic_launcher).into(holder.ivPic);
        // The listener is set on every bind so a recycled holder opens the URL of its current
        // position.
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShowPicDialog(context, url, R.style.Transparent).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Caches the image view so that binding skips findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }
}
