/*
 * Binds live-session rows whose look depends on each position compared with the size of the `list`
 * field passed to the three-argument base constructor. Positions below list.size() - 1 are
 * upcoming sessions. The row at list.size() - 1 is replaced by a "create" entry that opens
 * V4OrderLiveActivity. Position list.size() shows a section title, and it and every later position
 * use gray ended-session styling. MyBaseAdapter picks the layout through getRes and hands each
 * bean to initItemView, which finds its views through ViewHolder.getView.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v4.activities.V4OrderInfoActivity;
import com.bridalia.app.v4.activities.V4OrderLiveActivity;
import com.bridalia.app.v4.base.MyBaseAdapter;
import com.bridalia.app.v4.entity.V4Live;
import com.bridalia.app.v4.utils.ViewHolder;
import com.bridalia.app.v4.views.MyTimeView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class V4LiveAdapter extends MyBaseAdapter<V4Live> {

    public V4LiveAdapter(Context context, List<V4Live> data, List<V4Live> list) {
        super(context, data, list);
    }

    @Override
    protected int getRes(int position) {
        return R.layout.item_live_list;
    }

    @Override
    protected void initItemView(final V4Live bean, final int position, View convertView, ViewGroup parent) {
        MyTimeView myTimeView = ViewHolder.getView(convertView, R.id.time_view);
        CircleImageView avatar = ViewHolder.getView(convertView, R.id.teacher_avatar);
        TextView teacher_name = ViewHolder.getView(convertView, R.id.teacher_name);
        TextView tv_time = ViewHolder.getView(convertView, R.id.tv_time);
        ImageView iv_status = ViewHolder.getView(convertView, R.id.iv_status);
        TextView tv_status = ViewHolder.getView(convertView, R.id.tv_status);
        FrameLayout fl_title = ViewHolder.getView(convertView, R.id.fl_title);
        TextView tv_title_1 = ViewHolder.getView(convertView, R.id.tv_title_1);
        TextView tv_title_3 = ViewHolder.getView(convertView, R.id.tv_title_3);
        LinearLayout llCreate = ViewHolder.getView(convertView, R.id.ll_create);
        LinearLayout mainLayout = ViewHolder.getView(convertView, R.id.main_layout);
        // Example with list.size() of 3: positions 0 and 1 are upcoming, position 2 becomes the
        // create entry and its bean is not shown, position 3 carries the title, and positions 3
        // and up are ended.
        if (position == (list.size() - 1)) {  // 显示底部创建
            llCreate.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            // The title is hidden here because a recycled view may still show it from position
            // list.size().
            fl_title.setVisibility(View.GONE);

            // Setting a listener here replaces the one a recycled normal row left behind, so taps
            // on this entry always open the ordering screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, V4OrderLiveActivity.class));
                }
            });

        } else {
            llCreate.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            Glide.with(context).load(bean.getAvatar()).asBitmap().into(avatar);

            teacher_name.setText(bean.getTeacher_name());
            tv_time.setText(bean.getDatetime() + " " + bean.getWeek_time());

            // The create entry has already taken list.size() - 1, so in this branch this condition
            // holds only for positions below that.
            if (position < list.size()) {  //未开始的情况
                myTimeView.setTime(bean.getStart_time() + " - " + bean.getEnd_time());
                // Both branches set all three text colors, so a recycled row never keeps the other
                // branch's colors.
                teacher_name.setTextColor(Color.parseColor("#ff8324"));
                tv_title_1.setTextColor(Color.parseColor("#666666"));
                tv_title_3.setTextColor(Color.parseColor("#666666"));
            } else {    //已结束的情况
                // Ended rows use the longer setTime overload with the gray_d8 color and a 20dp
                // size converted to pixels by BitmapUtil.dip2px.
                myTimeView.setTime(bean.getStart_time() + " - " + bean.getEnd_time(), -1, context.getResources().getColor(R.color.gray_d8), context.getResources().getColor(R.color.gray_d8), BitmapUtil.dip2px(context, 20f));
                teacher_name.setTextColor(Color.parseColor("#999999"));
                tv_title_1.setTextColor(Color.parseColor("#D8D8D8"));
                tv_title_3.setTextColor(Color.parseColor("#D8D8D8"));
            }

            // Only the first row after the create entry gets the section title; every other row
            // hides it, which also resets recycled views.
            if (position == list.size()) {    //显示title
                fl_title.setVisibility(View.VISIBLE);
            } else {
                fl_title.setVisibility(View.GONE);
            }

            // Statuses 3 and 4 share the ended label; any value outside 0–4 leaves the status text
            // and icon from the recycled view.
            switch (bean.getStatus()) {
                case 0: //等待
                    tv_status.setText("等待中");
                    tv_status.setTextColor(Color.parseColor("#00D5A7"));
                    iv_status.setImageResource(R.drawable.list_icon_begin);
                    break;
                case 1: //上课
                    tv_status.setText("立刻进入");
                    tv_status.setTextColor(Color.parseColor("#F5A623"));
                    iv_status.setImageResource(R.drawable.list_icon_live);
                    break;
                case 2: //取消
                    tv_status.setText("已取消");
                    tv_status.setTextColor(Color.parseColor("#A1A1A1"));
                    iv_status.setImageResource(R.drawable.list_icon_cancel);
                    break;
                case 3: //下课
                case 4:
                    tv_status.setText("已结束");
                    tv_status.setTextColor(Color.parseColor("#A1A1A1"));
                    iv_status.setImageResource(R.drawable.list_icon_over);
                    break;
            }

            // Example: an upcoming row always opens V4OrderInfoActivity with its id under
            // MEETING_ID, while an ended row opens it only when its status is not 1, so an ended
            // row with status 1 ignores taps.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < list.size() || bean.getStatus() != 1) {
                        Intent castIntent = new Intent(context, V4OrderInfoActivity.class);
                        castIntent.putExtra("MEETING_ID", bean.getId());
                        context.startActivity(castIntent);
                    }
                }
            });
        }
    }
}
