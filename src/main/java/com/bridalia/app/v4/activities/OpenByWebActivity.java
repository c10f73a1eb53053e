/*
 * Shows the page named by the URL extra in a WebView with JavaScript on. onCreate reads the URL,
 * runs the base init, then calls requestData, which loads the page when the network is up or shows
 * the error layout otherwise; tapping that layout hides it and retries. The WebView clients drive
 * the progress bar and the title. A load error stores the failing address and shows the error
 * layout again, so the retry targets that page. Back steps through the WebView history before
 * closing.
 */
package com.bridalia.app.v4.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v4.base.BaseActivityV4;

/**
 * 在应用内打开一个网页(专业介绍、广告、购买页、班会说明),地址放在extra URL里;标题取网页标题
 */
@SuppressLint("SetJavaScriptEnabled")
public class OpenByWebActivity extends BaseActivityV4 {
    public static final String URL = "URL";

    private static final String CURR_TITLE = "加载中...";

    private WebView mWebView;
    private ProgressBar webProgress;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_webview);
        url = getIntent().getStringExtra(URL);
        // requestData uses mWebView and titleTxtCenter, which are assigned only in initComponent
        // and initTitlebar, so it has to run after init.
        super.init();
        requestData(0);
    }

    @Override
    public void onBackPressed() {
        // 网页能后退时先后退,否则关闭页面
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_error_web:
                displayNetErrorLayout(false);
                requestData(0);
                break;
            case R.id.titlebtn_left_act:
                finish();
                break;
        }
    }

    /**
     * 加载地址;没有网络时显示错误布局
     */
    @Override
    protected void requestData(int type) {
        if (NetworkUtil.isConnected(this)) {
            displayNetErrorLayout(false);
            mWebView.loadUrl(url);
        } else {
            // The title is replaced so the loading text does not stay up while the error layout is
            // shown.
            titleTxtCenter.setText("加载失败");
            displayNetErrorLayout(true);
        }
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        // 网页由WebView自己加载,不经过requestData(params, type)
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        // Also reached from onReceivedError with a null exception, which is not used here.
        displayNetErrorLayout(true);
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.common_titlebar);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleBtnLeft.setOnClickListener(this);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
    }

    @Override
    protected void initComponent() {
        webProgress = (ProgressBar) findViewById(R.id.web_progress);
        netErrorLayout = findViewById(R.id.net_error_web);
        netErrorLayout.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.out_webview);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.w(TAG, "网页加载失败:" + failingUrl + " " + errorCode + " " + description);
                // 重试时重新加载失败的地址
                url = failingUrl;
                onRequestFailed(0, null);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden only at 100; any lower value shows it again, so a reload
                // brings the bar back.
                if (newProgress == 100) {
                    webProgress.setVisibility(View.GONE);
                } else {
                    webProgress.setVisibility(View.VISIBLE);
                    webProgress.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the loading text once the WebView reports it.
                titleTxtCenter.setText(title);
            }
        });
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        // UTF-8 is used for pages that declare no encoding, and zoom is turned off.
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setSupportZoom(false);
    }
}
