/*
 * Drives a RecyclerView of course cards built from V41Career items. The card at position 0 shows a
 * fixed layout block and hides its picture. Every later card hides that block and loads the item's
 * small image with Glide. Taps on any card go to an AdapterView.OnItemClickListener set through
 * setOnItemClickListener.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v4.entity.V41Career;

import java.util.ArrayList;
import java.util.List;

public class V4SquareCourseAdapter extends RecyclerView.Adapter<V4SquareCourseAdapter.ViewHolder> {

    private int mWidth = 0;
    private AdapterView.OnItemClickListener onItemClickListener;
    private List<V41Career> mDatas;
    private Context            context;

    /**
     * A null list becomes an empty ArrayList so getItemCount returns 0 instead of throwing; any
     * other list is kept by reference.
     */
    public V4SquareCourseAdapter(Context context, List<V41Career> mList) {
        if (mList == null) {
            this.mDatas = new ArrayList<>();
        } else {
            this.mDatas = mList;
        }
        this.context = context;
        // On a 1080-pixel-wide screen where dip2px gives 39 for 13 and 18 for 6, this is (1080 -
        // 78) / 4 - 18 = 250 - 18 = 232, with integer division dropping the half pixel.
        mWidth = (ScreenUtils.getScreenWidth(context) - (BitmapUtil.dip2px(context, 13) * 2)) / 4 - BitmapUtil.dip2px(context, 6);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Because the view is inflated with a null parent, layout_ attributes on the row's root
        // element are not applied.
        View view = View.inflate(viewGroup.getContext(), R.layout.item_v4_square_course, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // The item at position 0 is never read, so its image URL goes unused. Both visibilities
        // are set on each bind because one holder can be reused for position 0 and for any other
        // position.
        if (position == 0) {
            viewHolder.linearLayout.setVisibility(View.VISIBLE);
            viewHolder.imageview.setVisibility(View.GONE);
        } else {
            viewHolder.linearLayout.setVisibility(View.GONE);
            viewHolder.imageview.setVisibility(View.VISIBLE);
            Glide.with(context).load(mDatas.get(position).getSmall_img_url()).asBitmap().into(viewHolder.imageview);
        }

        /**
         * on click item
         */
        viewHolder.square_course_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after binding still
                // gets clicks. The AdapterView argument is null, the position is the one captured
                // at bind time, and the id argument carries a layout resource id.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, R.layout.item_v4_square_course);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    //自定义ViewHolder继承自RecyclerView.ViewHolder。
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView        square_course_card_view;
        public LinearLayout linearLayout;
        public ImageView    imageview;

        public ViewHolder(View itemView) {
            super(itemView);
            square_course_card_view = (CardView) itemView.findViewById(R.id.square_course_card_view);
            imageview = (ImageView) itemView.findViewById(R.id.imageview);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_all);
        }
    }

}
