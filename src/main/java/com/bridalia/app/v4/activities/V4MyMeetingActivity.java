/*
 * Shows the user's class meetings, fetched from the server, as rows of two cards each, with an
 * empty-state view when the list is empty and pull-to-refresh driven by the base class. A
 * successful response is parsed by Gson, which stores the career URL and list, rebuilds every row
 * in initData and fills each card through setValue. Tapping a card opens WebcastActivity with that
 * meeting's room number, token and nickname. The check button opens the stored URL in a web page
 * once a response has supplied it. The static instance points at the live activity from onCreate
 * until finish.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.WebcastActivity;
import com.bridalia.app.v2.entity.CastInfoEntity;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.RefreshAbleBaseActivityV4;
import com.bridalia.app.v4.entity.V4Meeting;
import com.bridalia.app.v4.http.response.V4ResMeeting;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 类描述：我的班会
 */
public class V4MyMeetingActivity extends RefreshAbleBaseActivityV4 {
    private static final String CURR_TITLE = "我的班会";
    /**
     * Set in onCreate and cleared in finish, so it is null whenever no instance of this screen is
     * open.
     */
    public static V4MyMeetingActivity instance;
    private List<V4Meeting> mItems;
    private View listLayout;
    private View noneLayout;
    private LinearLayout meetingLayout;
    /**
     * Career page URL from the last successful response; stays null until then, and the check
     * button does nothing while it is null.
     */
    private String url;
    private Button check_info_button;
    private int grayColor;
    private int greenColor;


    /**
     * Holds the six views of one card, whether it is the left or right slot of a row, so setValue
     * fills both slots the same way.
     */
    private static class ViewHolder {
        TextView tvWeek;
        TextView tvName;
        TextView tvDate;
        TextView tvTime;
        TextView tvState;
        ImageView ivState;
    }

    /**
     * Captures one meeting per card so each click joins that meeting's room; the listener is
     * attached whatever the meeting's status is.
     */
    private class OnMeetingClickListener implements View.OnClickListener {
        private V4Meeting meeting;

        public OnMeetingClickListener(V4Meeting meeting) {
            this.meeting = meeting;
        }

        @Override
        public void onClick(View v) {
            // The cast info is built on every click from the meeting's current fields and passed
            // to WebcastActivity as a Serializable or Parcelable extra under CAST_OBJECT.
            CastInfoEntity cast = new CastInfoEntity();
            cast.setDomain("webcast.learning.example");
            cast.setRoom_num(meeting.getRoom_number());
            cast.setJoin_pwd_client(meeting.getToken());
            cast.setNickName(meeting.getNick_name());
            Intent castIntent = new Intent(V4MyMeetingActivity.this, WebcastActivity.class);
            castIntent.putExtra("CAST_OBJECT", cast);
            startActivity(castIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_my_meeting);
        instance = this;
        // initComponent assigns listLayout and noneLayout, which are hidden right after this call,
        // so both stay hidden until the first response chooses which one to show.
        super.init();
        listLayout.setVisibility(View.GONE);
        noneLayout.setVisibility(View.GONE);
        requestData(0);
        // The two colours are only read by setValue when a response is rendered.
        greenColor = getResources().getColor(R.color.v4_green);
        grayColor = getResources().getColor(R.color.gray_666);
    }

    @Override
    public void finish() {
        super.finish();
        instance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            case R.id.check_info_button:
                if (url != null) {
                    startActivity(new Intent(this, OpenByWebActivity.class)
                            .putExtra(OpenByWebActivity.URL, url));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void requestData(int type) {
        RequestParams params = new RequestParams("https://www.learning.example/v4/getClassMeetingList/");
        super.requestData(params, type);
    }

    @Override
    protected void onRefreshCalled() {
        startAnim();
        // The 300 ms delay lets the refresh animation start before the reload; type 0 is the same
        // request that onCreate sends.
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData(0);
            }
        }, 300);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        // Any exception from parsing or from building the rows ends in refreshFailed, so the
        // refresh indicator is always stopped.
        try {
            Gson gson = new Gson();
            V4ResMeeting reData = gson.fromJson(result, V4ResMeeting.class);
            if (reData.isSuccess()) {
                // 加载班会数据
                url = reData.getData().getCareer_url();
                mItems = reData.getData().getList();
                initData();
                refreshSuccess();
            } else {
                refreshFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            refreshFailed();
        }
    }

    /**
     * Rebuilds the grid from mItems: odd positions (c = 1, 3, 5…) inflate a new row and fill its
     * left card, and even positions fill the right card of the row made just before. For example,
     * 3 meetings give two rows, and the second row's right card stays INVISIBLE, which keeps its
     * space so the lone card keeps half the width.
     */
    private void initData() {
        // 清除上次加载的行
        meetingLayout.removeAllViews();
        if (mItems.size() > 0) {
            // listLayout is only made visible here, and noneLayout only in the empty branch below.
            listLayout.setVisibility(View.VISIBLE);
            View mChild = null;
            int c = 1;
            for (V4Meeting m : mItems) {
                ViewHolder viewHolder = new ViewHolder();
                if (c % 2 == 1) {
                    // 初始化行
                    View child = LayoutInflater.from(V4MyMeetingActivity.this).inflate(
                            R.layout.item_v4_meeting_row, null);
                    meetingLayout.addView(child);
                    child.findViewById(R.id.v4_layout_meeting_item_2).setVisibility(View.INVISIBLE);
                    // 初始化第一项
                    View itemView1 = child.findViewById(R.id.v4_layout_meeting_item_1);
                    itemView1.findViewById(R.id.v4_layout_meeting_1)
                            .setOnClickListener(new OnMeetingClickListener(m));
                    viewHolder.tvWeek = (TextView) itemView1.findViewById(R.id.v4_tv_week_1);
                    viewHolder.tvName = (TextView) itemView1.findViewById(R.id.v4_tv_name_1);
                    viewHolder.tvDate = (TextView) itemView1.findViewById(R.id.v4_tv_date_1);
                    viewHolder.tvTime = (TextView) itemView1.findViewById(R.id.v4_tv_time_1);
                    viewHolder.tvState = (TextView) itemView1.findViewById(R.id.v4_tv_state_1);
                    viewHolder.ivState = (ImageView) itemView1.findViewById(R.id.v4_img_state_1);
                    mChild = child;
                } else {
                    // mChild is always set on the first (odd) item, so every even item finds the
                    // row inflated for the previous item.
                    if (mChild != null) {
                        // 初始化第二项
                        View itemView2 = mChild.findViewById(R.id.v4_layout_meeting_item_2);
                        itemView2.findViewById(R.id.v4_layout_meeting_2)
                                .setOnClickListener(new OnMeetingClickListener(m));
                        itemView2.setVisibility(View.VISIBLE);
                        viewHolder.tvWeek = (TextView) itemView2.findViewById(R.id.v4_tv_week_2);
                        viewHolder.tvName = (TextView) itemView2.findViewById(R.id.v4_tv_name_2);
                        viewHolder.tvDate = (TextView) itemView2.findViewById(R.id.v4_tv_date_2);
                        viewHolder.tvTime = (TextView) itemView2.findViewById(R.id.v4_tv_time_2);
                        viewHolder.tvState = (TextView) itemView2.findViewById(R.id.v4_tv_state_2);
                        viewHolder.ivState = (ImageView) itemView2.findViewById(R.id.v4_img_state_2);
                    }
                }
                setValue(m, viewHolder);
                c++;
            }
        } else {
            noneLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Status 1 is shown as ended in gray, 0 as not started in green, and 2 as enter now in green
     * with the state icon shown. Any other status leaves the state text and icon as the row layout
     * inflated them.
     */
    private void setValue(V4Meeting m, ViewHolder viewHolder) {
        viewHolder.tvWeek.setText(String.valueOf(m.getD_week()));
        viewHolder.tvDate.setText(String.valueOf(m.getD_date()));
        viewHolder.tvTime.setText(String.valueOf(m.getD_time()));
        viewHolder.tvName.setText(String.valueOf(m.getContent()));
        if (m.getStatus() == 1) {
            viewHolder.tvState.setTextColor(grayColor);
            viewHolder.tvState.setText("已结束");
            viewHolder.ivState.setVisibility(View.GONE);
        } else if (m.getStatus() == 0) {
            viewHolder.tvState.setTextColor(greenColor);
            viewHolder.tvState.setText("未开始");
            viewHolder.ivState.setVisibility(View.GONE);
        } else if (m.getStatus() == 2) {
            viewHolder.tvState.setTextColor(greenColor);
            viewHolder.tvState.setText("立即进入");
            viewHolder.ivState.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        // Logs the stack trace only when the failure carries an exception, then stops the refresh
        // either way.
        if (ex != null) {
            ex.printStackTrace();
        }
        refreshFailed();
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        listLayout = findViewById(R.id.v4_sv_meeting);
        noneLayout = findViewById(R.id.v4_layout_none);
        meetingLayout = (LinearLayout) findViewById(R.id.v4_layout_meeting);
        check_info_button = (Button) findViewById(R.id.check_info_button);
        // The activity handles clicks itself; onClick tells this button from the title-bar back
        // button by view id.
        check_info_button.setOnClickListener(this);
        super.initRefresh();
    }
}
