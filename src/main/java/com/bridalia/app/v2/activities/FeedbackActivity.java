/*
 * Sends user feedback to a remote endpoint and reports the result. A click checks the trimmed
 * text, locks the input and button, and calls feedback. Its Volley callbacks post
 * WHAT_SHOW_FEEDBACK_RESULT or WHAT_SHOW_FEEDBACK_FAIL to mHandler, which finishes the screen on
 * success or unlocks the form and shows an error. A TextWatcher disables the button whenever the
 * field is emptied.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.FeedBackEntity;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈.
 */
@SuppressLint("HandlerLeak")
public class FeedbackActivity extends BaseSwipeActivity {
    //标题
    private final static String CURR_TITLE = "意见反馈";
    //反馈成功结果
    private static final int WHAT_SHOW_FEEDBACK_RESULT = 1;
    //反馈失败
    private static final int WHAT_SHOW_FEEDBACK_FAIL = 2;
    //输入框
    private EditText feedbackContent;
    //反馈按钮
    private Button feedbackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        super.init();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			finish();
			break;
		case R.id.btn_feedback:
			// Trimming makes input of only spaces count as empty; clearing the field then also
			// disables the button through the TextWatcher.
			String ctx = String.valueOf(feedbackContent.getText()).trim();
			if (TextUtils.isEmpty(ctx)) {
				showTopTip(true, "请输入反馈内容", true);
				feedbackContent.setText(null);
			} else {
				if (NetworkUtil.isConnected(this)) {
					feedback(ctx);
					// Disabling both the button and the field blocks a second submission until the
					// handler reports failure or closes the screen.
					feedbackBtn.setEnabled(false);
					feedbackBtn.setText("正在反馈...");
					feedbackContent.setEnabled(false);
				} else {
					showTopTip(true,getResources().getString(R.string.txt_network_error), true);
				}
			}
			break;
		}
	}

    /**
     * 反馈.
     *
     * @param content 反馈内容
     */
    public void feedback(String content) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("content", content);
        // The content travels as a query parameter in the URL built by VolleyUtil.getAbsolutUrl.
        String url = VolleyUtil.getAbsolutUrl("http://api.edu-app.example/v2/feedback/", map);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
                            FeedBackEntity feedback = gson.fromJson(response,FeedBackEntity.class);
                            // A parsed reply flagged unsuccessful carries the server's message in
                            // the "errorMsg" bundle entry so the handler can show it.
                            if(feedback.isSuccess()){
                                mHandler.sendEmptyMessage(WHAT_SHOW_FEEDBACK_RESULT);
                            }else{
                                Message msg = mHandler.obtainMessage();
                                msg.getData().putString("errorMsg", feedback.getMessage());
                                msg.what = WHAT_SHOW_FEEDBACK_FAIL;
                                mHandler.sendMessage(msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("BaseActivity", "Json 解析失败,response:" + response);
                            // Parse failures and network errors post an empty message with no
                            // "errorMsg", which the handler turns into the generic network error
                            // text.
                            mHandler.sendEmptyMessage(WHAT_SHOW_FEEDBACK_FAIL);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.e("BaseActivity", error.getMessage(), error);
                        mHandler.sendEmptyMessage(WHAT_SHOW_FEEDBACK_FAIL);
                    }
                });
        mQueue.add(request);
    }
    @Override
    protected void initTitlebar() {
    	titlebarView = findViewById(R.id.titlebar_feedback);
    	titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
    	titleTxtCenter = (TextView)titlebarView.findViewById(R.id.titletxt_center_act);
    	titleTxtCenter.setText(CURR_TITLE);
    	titleBtnLeft.setOnClickListener(this);
    	LogUtil.d("BaseActivity", "initTitlebar complete");
    }
    
    @Override
    protected void initComponent() {
        feedbackContent = (EditText) findViewById(R.id.edit_feedback_content);
        //不能为空
        feedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s))
                    feedbackBtn.setEnabled(false);
                else feedbackBtn.setEnabled(true);
            }
        });

        feedbackBtn = (Button) findViewById(R.id.btn_feedback);
        feedbackBtn.setOnClickListener(this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_SHOW_FEEDBACK_RESULT:
                showToast("感谢您的反馈，谢谢");
                finish();
                break;
            case WHAT_SHOW_FEEDBACK_FAIL:
                // Unlocking the form lets the user retry with the same text.
                feedbackContent.setEnabled(true);
                feedbackBtn.setEnabled(true);
                feedbackBtn.setText("反馈");
                // getData() yields an empty bundle when none was set, so getString returns null
                // here and the generic network error is shown instead.
                if (!TextUtils.isEmpty(msg.getData().getString("errorMsg")))
                    showTopTip(true, msg.getData().getString("errorMsg"), true);
                else showTopTip(true, getResources().getString(R.string.txt_network_error), true);
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
