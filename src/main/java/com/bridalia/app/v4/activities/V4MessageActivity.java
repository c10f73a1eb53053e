package com.bridalia.app.v4.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.builder.XGPushBuilder;
import com.bridalia.app.v4.entity.V4MessageItem;
import com.bridalia.app.v4.http.response.V4ResMessageCount;
import com.bridalia.app.v4.utils.V4AccountUtil;

import java.util.List;

public class V4MessageActivity extends BaseActivityV4 {

    private static final String CURR_TITLE = "消息";
    private MsgReceiver msgReceiver;
    private List<V4MessageItem> mItems;
    private TextView tvMsgCount1,tvMsgCount2,tvMsgCount3;
    public static V4MessageActivity instance = null;

    private V4ResMessageCount.MsgCountData msgCountData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_message);

        mAccount = V4AccountUtil.getLoginedAccount(this);
        if (mAccount == null) {
            startLoginForAuthorization("请先登录", true);
        }else {
            instance = this;
            super.init();
            initPushReceiver();  // 接收未读消息的推送，并代入设置未读消息
            XGPushBuilder.getInstance().clearNotification(3);
        }
    }

    @Override
    public void finish() {
        super.finish();
        instance = null;
    }

    private void initPushReceiver() {
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bridalia.app.activity.UPDATE_LISTVIEW");
        registerReceiver(msgReceiver, intentFilter);
        setMsgCount();
    }

    private void setMsgCount() {
        int count1 = XGPushBuilder.getInstance().getMessageCount(1);
        int count2 = XGPushBuilder.getInstance().getMessageCount(2);
        int count3 = XGPushBuilder.getInstance().getMessageCount(3);

        if(count1<=0) tvMsgCount1.setVisibility(View.INVISIBLE);
        else {
            tvMsgCount1.setVisibility(View.VISIBLE);
            tvMsgCount1.setText(String.valueOf(count1));
        }
        if(count2<=0) tvMsgCount2.setVisibility(View.INVISIBLE);
        else {
            tvMsgCount2.setVisibility(View.VISIBLE);
            tvMsgCount2.setText(String.valueOf(count2));
        }
        if(count3<=0) tvMsgCount3.setVisibility(View.INVISIBLE);
        else {
            tvMsgCount3.setVisibility(View.VISIBLE);
            tvMsgCount3.setText(String.valueOf(count3));
        }

    }

    // 接收未读消息的广播
    private class MsgReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            setMsgCount();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebtn_left_act:
                this.onBackPressed();
                break;
            case R.id.tv_study:
                startActivity(new Intent(this, V4RemindMsgActivity.class));
                break;
            case R.id.tv_class:
                startActivity(new Intent(this, V4ClassDynMsgActivity.class));
                break;
            case R.id.tv_system_msg:
                startActivity(new Intent(this, V4SystemMessageActivity.class));
                break;
            case R.id.tv_mail:
                startActivity(new Intent(this, V4FeedbackActivity.class));
                break;
        }
    }

    @Override
    protected void requestData(int type) {

    }

    @Override
    protected void onRequestSuccess(int type, String result) {

    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) {
            ex.printStackTrace();
        }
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
        tvMsgCount1 = (TextView)findViewById(R.id.v4_tv_msg_count1);
        tvMsgCount2 = (TextView)findViewById(R.id.v4_tv_msg_count2);
        tvMsgCount3 = (TextView)findViewById(R.id.v4_tv_msg_count3);
        findViewById(R.id.tv_study).setOnClickListener(this);
        findViewById(R.id.tv_class).setOnClickListener(this);
        findViewById(R.id.tv_system_msg).setOnClickListener(this);
        findViewById(R.id.tv_mail).setOnClickListener(this);

    }
}
