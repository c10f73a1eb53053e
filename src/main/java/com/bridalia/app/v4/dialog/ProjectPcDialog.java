/*
 * Shows a fixed notice dialog in the custom dialog style that closes on its confirm button or on a
 * touch outside.
 */
package com.bridalia.app.v4.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridalia.app.R;

/**
 * 项目实战"电脑上传"提示框:已把当前项目同步给电脑端,提示学员到电脑上登录网站上传作品,点"我知道了"关闭
 */
public class ProjectPcDialog extends Dialog implements View.OnClickListener {

    public ProjectPcDialog(Context context) {
        super(context, R.style.custom_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the window rejects feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_project_pc);
        setCanceledOnTouchOutside(true);
        TextView tvTips = (TextView) findViewById(R.id.tv_pc_tips);
        // The notice text is set in code, replacing whatever the layout provides.
        tvTips.setText("已同步到电脑端\n请在电脑上登录课堂网站,进入本项目上传作品");
        findViewById(R.id.tv_pc_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pc_ok) {
            dismiss();
        }
    }
}
