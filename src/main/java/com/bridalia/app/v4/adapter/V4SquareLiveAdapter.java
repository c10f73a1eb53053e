/*
 * Drives a RecyclerView of one-to-one meeting cards built from V4OneVOneMeeting items, each
 * showing a time range, date and weekday. The last position hides those details and shows the
 * square_live_tv_all text view in their place. Every card's info block is resized to a width
 * derived from the screen width in the constructor, keeping the block's XML aspect ratio. Card
 * taps go to an AdapterView.OnItemClickListener set through setOnItemClickListener.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v4.entity.V4OneVOneMeeting;

import java.util.ArrayList;
import java.util.List;

public class V4SquareLiveAdapter extends RecyclerView.Adapter<V4SquareLiveAdapter.ViewHolder> {

    private int mWidth = 0;
    private AdapterView.OnItemClickListener onItemClickListener;
    private List<V4OneVOneMeeting> mDatas;
    private Context            context;

    /**
     * A null list becomes an empty ArrayList so getItemCount returns 0; any other list is kept by
     * reference.
     */
    public V4SquareLiveAdapter(Context context, List<V4OneVOneMeeting> mList) {
        if (mList == null) {
            this.mDatas = new ArrayList<>();
        } else {
            this.mDatas = mList;
        }
        this.context = context;
        // On a 1080-pixel-wide screen where dip2px gives 39 for 13 and 18 for 6, this is (1080 -
        // 78) / 4 - 18 = 232 pixels. onBindViewHolder reads it as the info block's width.
        mWidth = (ScreenUtils.getScreenWidth(context) - (BitmapUtil.dip2px(context, 13) * 2)) / 4 - BitmapUtil.dip2px(context, 6);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.item_v4_square_live, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // With 5 items, only position 4 shows the all view. INVISIBLE keeps the hidden view's
        // space, so the last card keeps the same size as the others. Both branches set both views
        // because holders move between the last position and the others.
        if (position == mDatas.size()-1) {
            viewHolder.square_live_info.setVisibility(View.INVISIBLE);
            viewHolder.square_live_tv_all.setVisibility(View.VISIBLE);
        } else {
            viewHolder.square_live_info.setVisibility(View.VISIBLE);
            viewHolder.square_live_tv_all.setVisibility(View.INVISIBLE);
        }

        /**
         * on click item
         */
        viewHolder.square_live_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, R.layout.item_v4_square_course);
                }
            }
        });

        /**
         *on set data
         */
        ViewGroup.LayoutParams params = viewHolder.square_live_info.getLayoutParams();
        // Height is scaled by the same factor as width. A 100 by 60 block with mWidth 232 becomes
        // 60 * 232 / 100 = 139 high (multiplying first keeps precision) and 232 wide. On a later
        // bind of the same holder, width already equals mWidth, so height stays the same. The XML
        // width must be a positive pixel size, since it is the divisor.
        params.height = params.height * mWidth / params.width;
        params.width = mWidth;
        viewHolder.square_live_info.setLayoutParams(params);

        // The last item's data is still written into the views, even though they are hidden.
        V4OneVOneMeeting bean = mDatas.get(position);
        viewHolder.square_live_tv_time.setText(bean.getStart_time() + "-" + bean.getEnd_time());
        viewHolder.square_live_tv_date.setText(bean.getDatetime());
        viewHolder.square_live_tv_day.setText(bean.getWeek_time());

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    //自定义ViewHolder继承自RecyclerView.ViewHolder。
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView        square_live_tv_time,square_live_tv_date,square_live_tv_day,square_live_tv_all;
        public CardView        square_live_card_view;
        public LinearLayout square_live_info;

        public ViewHolder(View itemView) {
            super(itemView);
            square_live_tv_time = (TextView) itemView.findViewById(R.id.square_live_tv_time);
            square_live_tv_date = (TextView) itemView.findViewById(R.id.square_live_tv_date);
            square_live_tv_day = (TextView) itemView.findViewById(R.id.square_live_tv_day);
            square_live_tv_all = (TextView) itemView.findViewById(R.id.square_live_tv_all);
            square_live_card_view = (CardView) itemView.findViewById(R.id.square_live_card_view);
            square_live_info = (LinearLayout) itemView.findViewById(R.id.square_live_info);
        }
    }

}
