/*
 * Backs a RecyclerView with course cards that show name, student count and cover image.
 * onCreateViewHolder inflates item_v4_course_store, and ViewHolder looks up the card's views once.
 * onBindViewHolder fills those views from the course at the position. It also attaches a click
 * handler that forwards to an optional AdapterView.OnItemClickListener set through
 * setOnItemClickListener.
 */
package com.bridalia.app.v4.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.utils.V4Tools;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class V4CourseAdapter extends RecyclerView.Adapter<V4CourseAdapter.ViewHolder> {

    private List<V4Course> v4Courses;

    private Context context;


    private AdapterView.OnItemClickListener onItemClickListener;

    public V4CourseAdapter(Context context, List<V4Course> v4Courses) {
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of throwing.
        if (v4Courses == null) {
            this.v4Courses = new ArrayList<>();
        } else {
            this.v4Courses = v4Courses;
        }
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null root, the layout width and height of the item's root view are not applied
        // from a parent; SuppressLint silences the lint warning about this.
        @SuppressLint("InflateParams") View view = View.inflate(viewGroup.getContext(), R.layout.item_v4_course_store, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        viewHolder.tvName.setText(v4Courses.get(i).getCourse_name());
        viewHolder.tvCount.setText(v4Courses.get(i).getStudent_count() + "人已学习");
        x.image().bind(viewHolder.img, VolleyUtil.encodeImageUrl(v4Courses.get(i).getImg_url()), V4Tools.imageOptions);
        // A new listener is attached on each bind and replaces the one on the reused card, so a
        // click always reports the position captured for this bind.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and clicks are ignored without one. The call passes a
                // null parent, the clicked card, the bound position, and the page_my_course layout
                // id in the id argument.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, i, R.layout.page_my_course);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return v4Courses.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView tvName;
        public TextView tvCount;
        public ImageView img;


        public ViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.cardview);
            tvName = (TextView) view.findViewById(R.id.v4_tv_name);
            tvCount = (TextView) view.findViewById(R.id.v4_tv_count);
            img = (ImageView) view.findViewById(R.id.v4_img_course);
        }
    }

}
