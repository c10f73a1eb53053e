/*
 * Demonstrates sharing: each button click builds the same share content and opens a dialog through
 * the V4ShareBuilder singleton, passing this activity as context and callback. One button opens
 * the normal share dialog and the other opens the unlock dialog with two header lines. Activity
 * results are passed back to the builder so share flows that return through onActivityResult can
 * finish.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridalia.app.R;
import com.bridalia.app.v4.builder.V4ShareBuilder;
import com.bridalia.app.v4.commom.V4ShareCallback;
import com.bridalia.app.v4.entity.V4ShareEntity;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 功　　能: 分享使用示例
 */
public class V4ShareDemoActivity extends AutoLayoutActivity implements View.OnClickListener, V4ShareCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_demo_v4);
        initViews();
    }

    private void initViews() {

        findViewById(R.id.v4_btn_share).setOnClickListener(this);

        findViewById(R.id.v4_btn_share_unlock).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 分享的内容实体类
        V4ShareEntity entity = new V4ShareEntity();
        entity.setTitle("星火课堂-IT在线教育");
        entity.setSummary(getString(R.string.long_string));
        entity.setTargetUrl("http://www.learnsite.example");
        entity.setImgUrl("http://www.learnsite.example/uploads/ad/app_share.jpg");
        if (v.getId() == R.id.v4_btn_share) {
            V4ShareBuilder.getInstance().init(this, entity, this).showNormalDialog();
        } else if (v.getId() == R.id.v4_btn_share_unlock) {
            String headInfo = "您完成了第一阶段的学习，分享任务成果可以解锁下一任务~";
            String headInfo2 = "我在星火课堂学习了Android软件开发，感觉新世界的大门已打开！不说了我接着看去了";
            V4ShareBuilder.getInstance().init(this, entity, this).showUnlockDialog(new String[]{headInfo, headInfo2});
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before super so the builder sees the result of any screen it launched.
        V4ShareBuilder.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both share callbacks are left empty, so a finished share or a report has no effect on this
     * screen.
     */
    @Override
    public void onShareSuccess() {

    }

    @Override
    public void onReport() {

    }
}
