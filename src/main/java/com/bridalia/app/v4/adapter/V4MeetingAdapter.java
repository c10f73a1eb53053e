/*
 * Binds meeting rows from V4Meeting beans into the meeting list layout, showing the nickname, the
 * date with its weekday, the time and a status label chosen from the status code. Tapping a row
 * whose status is not 1 builds a CastInfoEntity from the fixed domain, the room number, the token
 * and the nickname. That entity is passed to WebcastActivity under the "CAST_OBJECT" extra.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.WebcastActivity;
import com.bridalia.app.v2.entity.CastInfoEntity;
import com.bridalia.app.v4.base.MyBaseAdapter;
import com.bridalia.app.v4.entity.V4Meeting;
import com.bridalia.app.v4.utils.ViewHolder;
import com.bridalia.app.v4.views.MyTimeView;

import java.util.List;

public class V4MeetingAdapter extends MyBaseAdapter<V4Meeting> {
    public V4MeetingAdapter(Context context, List<V4Meeting> data) {
        super(context, data);
    }

    @Override
    protected int getRes(int position) {
        return R.layout.item_meeting_list;
    }

    @Override
    protected void initItemView(final V4Meeting bean, final int position, View convertView, ViewGroup parent) {
        MyTimeView myTimeView = ViewHolder.getView(convertView, R.id.time_view);
        TextView title = ViewHolder.getView(convertView, R.id.title);
        TextView tv_time = ViewHolder.getView(convertView, R.id.tv_time);
        ImageView iv_status = ViewHolder.getView(convertView, R.id.iv_status);
        TextView tv_status = ViewHolder.getView(convertView, R.id.tv_status);

        title.setText(bean.getNick_name());
        tv_time.setText(bean.getDatetime() + " " + bean.getD_week());
        myTimeView.setTime(bean.getD_time());

        // Status 0 means waiting and 1 means ended; every other value, including unknown codes, is
        // shown as live with the enter prompt.
        if (bean.getStatus() == 0) {    //未开始的情况
            iv_status.setImageResource(R.drawable.list_icon_begin);
            tv_status.setTextColor(Color.parseColor("#00D5A7"));
            tv_status.setText("等待中");
        } else if (bean.getStatus() == 1) {    //已结束的情况
            iv_status.setImageResource(R.drawable.list_icon_over);
            tv_status.setTextColor(Color.parseColor("#B0B0B0"));
            tv_status.setText("已结束");
        } else {
            iv_status.setImageResource(R.drawable.list_icon_live);
            tv_status.setTextColor(Color.parseColor("#F5A623"));
            tv_status.setText("立刻进入");
        }

        // A fresh listener on each bind means a recycled row never acts on a bean it no longer
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ended meetings ignore taps, so both waiting and live meetings open the
                // webcast; the bean's token becomes the client join password.
                if (bean.getStatus() != 1) {
                    CastInfoEntity cast = new CastInfoEntity();
                    cast.setDomain("webcast.example");
                    cast.setRoom_num(bean.getRoom_number());
                    cast.setJoin_pwd_client(bean.getToken());
                    cast.setNickName(bean.getNick_name());
                    Intent castIntent = new Intent(context, WebcastActivity.class);
                    castIntent.putExtra("CAST_OBJECT", cast);
                    context.startActivity(castIntent);
                }
            }
        });
    }
}
