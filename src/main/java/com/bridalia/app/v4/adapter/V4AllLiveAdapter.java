/*
 * Shows one row per V4OneVOneMeetingSort group: the group title and, beneath it, one TextView
 * built in code for each meeting time slot. Each slot shows its start and end time and whether it
 * can be booked. Only slots with status "1" get a click listener, which serializes the meeting to
 * JSON with fastjson and opens V4OrderLiveActivity with it and the career id given to the
 * constructor. Because rows are recycled, the slot container is emptied before each bind and then
 * refilled.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridalia.app.R;
import com.bridalia.app.v4.activities.V4OrderLiveActivity;
import com.bridalia.app.v4.entity.V4OneVOneMeeting;
import com.bridalia.app.v4.entity.V4OneVOneMeetingSort;

import java.util.List;

/**
 * 全部直播:每行一个分组(标题为"周几  日期"),下面列出该组的时间段。
 * status为"1"的时间段可预约,点击进入预约页(带上meeting和ccourse_id)
 */
public class V4AllLiveAdapter extends BaseAdapter {

    private Context context;
    private List<V4OneVOneMeetingSort> mDatas;
    private String mCareerId;

    public V4AllLiveAdapter(Context context, List<V4OneVOneMeetingSort> datas, String careerId) {
        this.context = context;
        this.mDatas = datas;
        this.mCareerId = careerId;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no holder here, so both views are looked up by id on every bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_v4_all_live, null);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_live_title);
        LinearLayout llTimes = (LinearLayout) convertView.findViewById(R.id.ll_live_times);

        V4OneVOneMeetingSort sort = mDatas.get(position);
        tvTitle.setText(sort.getTitle());
        // 复用的行先清空上一组的时间段
        llTimes.removeAllViews();
        // A group whose data is null shows only its title, with an empty slot area.
        if (sort.getData() != null) {
            for (final V4OneVOneMeeting meeting : sort.getData()) {
                llTimes.addView(createTimeView(meeting));
            }
        }
        return convertView;
    }

    private View createTimeView(final V4OneVOneMeeting meeting) {
        TextView tv = new TextView(context);
        // This converts 10 dp to pixels; for example, density 2.0 gives 20 px of padding on each
        // side.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // Any status other than "1", including null, counts as fully booked; calling equals on the
        // literal avoids a NullPointerException when status is null.
        final boolean available = "1".equals(meeting.getStatus());
        // For example, start "09:00", end "10:00" and status "1" give "09:00 - 10:00    可预约".
        tv.setText(meeting.getStart_time() + " - " + meeting.getEnd_time() + "    " + (available ? "可预约" : "已约满"));
        tv.setTextColor(available ? Color.parseColor("#F5A623") : Color.parseColor("#A1A1A1"));
        if (available) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, V4OrderLiveActivity.class);
                    // The meeting travels as a JSON string under "meeting" and the career id under
                    // "ccourse_id"; the receiving activity must read exactly these keys.
                    intent.putExtra("meeting", JSON.toJSONString(meeting));
                    intent.putExtra("ccourse_id", mCareerId);
                    context.startActivity(intent);
                }
            });
        }
        return tv;
    }
}
