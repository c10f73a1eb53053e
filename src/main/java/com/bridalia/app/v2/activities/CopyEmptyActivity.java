/*
 * Minimal swipe-back screen with a title bar whose back button finishes the activity. The layout
 * is set before super.init() and component setup is empty, so the class serves as a starting point
 * to copy for new screens.
 */
package com.bridalia.app.v2.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.utils.LogUtil;

/**
 * 空Activity，copy，mainfest文件中添加注册
 *
 */
public class CopyEmptyActivity extends BaseSwipeActivity {
    //标题
    private final static String CURR_TITLE = "CopyEmptyActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty_copy);
        super.init();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                finish();
                break;
        }
    }


    @Override
    protected void initTitlebar() {
        // The title bar comes from the shared common title layout id; its left button routes to
        // onClick, which closes the screen.
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView)titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d("BaseActivity", "initTitlebar complete");
    }


    @Override
    protected void initComponent() {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
