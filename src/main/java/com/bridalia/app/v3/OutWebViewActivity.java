/*
 * Shows an external web page whose URL arrives in the OUT_URL intent extra, with a progress bar, a
 * title taken from the page, and an error layout that retries when tapped. onCreate normalises the
 * URL; initComponent then calls initWebView, which configures the clients and calls loadUrl, and
 * loadUrl falls back to the error layout when offline. outUrl is shared state: a failed load
 * overwrites it with the failing URL, so the retry tap reloads that page.
 */
package com.bridalia.app.v3;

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
import com.bridalia.app.v2.base.BaseActivity;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;

@SuppressLint("SetJavaScriptEnabled")
public class OutWebViewActivity extends BaseActivity{
	
	private static final String CURR_TITLE ="加载中...";
	
	private WebView mWebView;
	private ProgressBar webProgress;
	private String outUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_webview);
		this.outUrl = getIntent().getStringExtra("OUT_URL");
		if(outUrl.startsWith("http://www")){
			outUrl = outUrl.replace("http://www", "http://m");
		}
		LogUtil.d("Web/Debug","outUrl:"+outUrl);
		super.init();
	}
	
	@Override
	public void onBackPressed() {
		// When offline, back closes the activity instead of walking web history.
		if(mWebView == null || !NetworkUtil.isConnected(this)){
			super.onBackPressed();
		}else{
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				super.onBackPressed();	
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initWebView(){
		this.mWebView = (WebView) findViewById(R.id.out_webview);
		
		this.mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				displayNetErrorLayout(true);
				outUrl = failingUrl;
				
				LogUtil.w("Web/Debug","网页加载失败,failingUrl:"+failingUrl);
				LogUtil.w("Web/Debug","errorCode:"+errorCode);
				LogUtil.w("Web/Debug","description:"+description);
				
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.d("Web/Debug","网页加载完成,url:"+url);
			}
		});

		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				LogUtil.d("Web/Debug","newProgress:"+newProgress);
				// At 100 the bar is hidden; any lower value shows it again, so a later navigation
				// reuses the same bar.
				if (newProgress == 100) {
					webProgress.setVisibility(View.GONE);
				} else {
					if (webProgress.getVisibility() != View.VISIBLE) {
						webProgress.setVisibility(View.VISIBLE);
					}
					webProgress.setProgress(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page title replaces the placeholder loading title.
				titleTxtCenter.setText(title);
			}
			
		};

		this.mWebView.setWebChromeClient(wvcc);

		WebSettings setting = this.mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		this.mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		loadUrl();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Tapping the error layout hides it and retries outUrl, which may be the last failing URL.
		case R.id.net_error_web:
			displayNetErrorLayout(false);
			loadUrl();
			break;
		case R.id.titlebtn_left_act:
			finish();
			break;
		}
	}	
	
	private void loadUrl(){
		if(NetworkUtil.isConnected(this)){
			mWebView.loadUrl(outUrl);
		}else{
			// Offline, no load is attempted; titleTxtCenter must already be set by initTitlebar,
			// since this writes to it.
			displayNetErrorLayout(true);		
			titleTxtCenter.setText("加载失败");
		}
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
		// webProgress must be assigned before initWebView, because loading starts there and the
		// progress callback reads it.
		webProgress = (ProgressBar) findViewById(R.id.web_progress);
		
		netErrorLayout = findViewById(R.id.net_error_web);
		netErrorLayout.setOnClickListener(this);
		
		initWebView();
	}
}
