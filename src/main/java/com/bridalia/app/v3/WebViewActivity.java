/*
 * Shows a bundled asset HTML page inside a pull-to-refresh WebView and exposes the activity to the
 * page's scripts. initComponent wires the refresh listener and then calls initWebView, which
 * configures the WebView and loads the asset. Pulling down reloads the same asset URL, and
 * onPageFinished ends the refresh indicator.
 */
package com.bridalia.app.v3;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshWebView;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseSwipeActivity{
	
	private static final String CURR_TITLE ="麦子学院";
	
	private WebView mWebView;
	private PullToRefreshWebView mPullWebView;
	
	private String htmlUrl = "file:///android_asset/www/app/artD.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail_webview);
		super.init();
	}
	
	@SuppressLint("JavascriptInterface")
	private void initWebView(){
		// The WebView comes from the pull-to-refresh container rather than from the layout
		// directly, so refresh gestures wrap it.
		this.mWebView = mPullWebView.getRefreshableView();
		
		// Returning true consumes the long press, so the WebView's own long-press handling never
		// runs.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				//实现屏蔽长按事件
				return true;
			}
		});
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;					
			}			

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showToast("网页加载失败");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mPullWebView.onPullDownRefreshComplete();
			}
		});

		WebSettings setting = this.mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		this.mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		this.mWebView.loadUrl(htmlUrl);
		// Page scripts reach this activity under the name JavaScriptInterface.
		this.mWebView.addJavascriptInterface(this, "JavaScriptInterface");
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebtn_left_act:
			finish();
			break;
		}
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.common_titlebar);
		
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleBtnLeft.setOnClickListener(this);
		
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		
		titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
		titleTxtRight.setOnClickListener(this);
	}

	@Override
	protected void initComponent() {
		// mPullWebView must be assigned before initWebView, which takes its WebView from it.
		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// Pull-down always reloads the fixed asset URL; there is no other source to
				// refresh from.
				loadUrl();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
			}
			
		});
		
		initWebView();
	}
	
	private void loadUrl(){
		mWebView.loadUrl(htmlUrl);
	}
}
