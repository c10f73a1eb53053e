/*
 * Test screen for the base class's top tips, a CircleProgressBar and a text input with a send
 * button. On start a background thread animates the bar. The normal-tip button also nudges the
 * progress, and send checks the input and echoes it in a toast.
 */
package com.bridalia.app.v2.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.views.CircleProgressBar;

/**
 * 测试页面：顶部提示、环形进度条与输入发送
 *
 */
public class EmptyActivity extends BaseSwipeActivity {
    //标题
    private final static String CURR_TITLE = "EmptyActivity";
    private CircleProgressBar circleProgressBar;
    private EditText etInput;
    private Button sendBtn;

    /**
     * Shared by the start animation and the normal-tip button; both write it and push it to the
     * bar.
     */
    private int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty);
        super.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The one-second wait delays the animation until after the screen has become
                    // visible.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Steps of 3 every 50 ms take 0 to exactly 75 in 25 steps, about 1.25 s; onStart
                // runs again on each return, and a value already at 75 or more skips the loop.
                for (; progress < 75; ) {
                    progress = progress + 3;
                    circleProgressBar.setProgress(progress);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                finish();
                break;
            case R.id.btn_show_top_tip_normal:
                showTopTip(false, "这是一条正确的提示信息!", true);
                // Each press adds 1 up to 100 and then wraps to 1, e.g. 100 becomes 1, not 0.
                if (progress < 100)
                    progress++;
                else progress = 1;
                circleProgressBar.setProgress(progress);
                break;
            case R.id.btn_show_top_tip_error:
                showTopTip(true, "这是一条错误的提示信息!", false);
                break;
            case R.id.social_btn_send:
                // Empty text shows a prompt toast and returns without clearing anything; otherwise
                // the text is echoed and the field is emptied.
                String msg = String.valueOf(etInput.getText());
                if (TextUtils.isEmpty(msg)) {
                    showToast("请输入内容!!");
                    return;
                }
                showToast("发送:" + msg);
                etInput.setText("");
                break;
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_empty);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);

        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        findViewById(R.id.btn_show_top_tip_normal).setOnClickListener(this);
        findViewById(R.id.btn_show_top_tip_error).setOnClickListener(this);

        circleProgressBar = (CircleProgressBar) findViewById(R.id.circleProgressBar1);

        etInput = (EditText) findViewById(R.id.social_et_input);
        sendBtn = (Button) findViewById(R.id.social_btn_send);

        sendBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
