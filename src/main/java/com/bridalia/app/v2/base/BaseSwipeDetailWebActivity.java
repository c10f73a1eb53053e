/*
 * Base activity for detail pages shown in a WebView, with three bundled asset pages as entry
 * points, an emoji comment box and a share menu. Subclasses assign mWebView and mPullWebView; page
 * script can call loadSuccess to end the pull-to-refresh. The back key steps through WebView
 * history first, links outside the bundled assets go to an external viewer, and the share chooser
 * hands the choice to three abstract share methods that subclasses implement.
 */
package com.bridalia.app.v2.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lee.pullrefresh.ui.PullToRefreshWebView;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v3.utils.IShareHost;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;

public abstract class BaseSwipeDetailWebActivity extends BaseSwipeFragmentActivity implements
		IShareHost,EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	/**
	 * 成员变量
	 */
	protected static final int PAGE = 1;
	protected static final int PAGE_SIZE = 15;
	protected AccountInfo account;
	protected WebView mWebView;
	protected PullToRefreshWebView mPullWebView;
	/**
	 * The three bundled pages live under the asset prefix that openOutsideLink keeps inside the
	 * WebView.
	 */
	protected static final String ACT_HTML_URL = "file:///android_asset/www/app/actD.html";
	protected static final String ASK_HTML_URL = "file:///android_asset/www/app/askD.html";
	protected static final String ART_HTML_URL = "file:///android_asset/www/app/artD.html";
	protected EmojiconEditText commentInput;
	protected ImageView mFaceBtn;
	protected View addFaceToolView;
	protected boolean isVisbilityFace = false;
	protected String targetId = "";
	protected boolean isSubmiting = false;
	protected boolean isJumpToLogin = false;

	/**
	 * Each call replaces whatever is in R.id.emojicons with a new EmojiconsFragment; clicks and
	 * backspace come back through the listener interfaces this activity implements.
	 */
	protected void setEmojiconFragment(boolean useSystemDefault) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.emojicons,
						EmojiconsFragment.newInstance(useSystemDefault)).commit();
		
	}

	public void hideInputManager(Context ct) {
		try {
			// With no focused view, getCurrentFocus returns null and the NullPointerException is
			// caught and logged; ct must be an Activity.
			InputMethodManager mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputManager.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("BaseActivity", "hideInputManager Catch error,skip it!", e);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Marked for the JavaScript bridge; the null check covers a call made before a subclass
	 * assigns mPullWebView.
	 */
	@JavascriptInterface
	public void loadSuccess() {
		if (mPullWebView != null) {
			mPullWebView.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onBackPressed() {
		// With no WebView or no connection, back acts normally. Otherwise, for example after
		// opening two pages inside the WebView, the first two presses go back through its history
		// and the third leaves the activity.
		if (mWebView == null || !NetworkUtil.isConnected(this)) {
			super.onBackPressed();
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	protected abstract void onShareQq();

	protected abstract void onShareQzone();

	protected abstract void onShareWeibo();

	/** Offers the share targets; the chosen one shares the page. */
	protected void showShareChooser() {
		// Indexes follow the array: 0 is QQ, 1 is QQ空间, and any other index falls to Weibo.
		new AlertDialog.Builder(this).setItems(new String[]{"QQ", "QQ空间", "微博"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					onShareQq();
				} else if (which == 1) {
					onShareQzone();
				} else {
					onShareWeibo();
				}
			}
		}).show();
	}

	/**
	 * Bundled pages load in the WebView; any other link opens in the browser, away from the page's
	 * bridge. Returns whether the WebView should leave the link alone.
	 */
	protected boolean openOutsideLink(String url) {
		// A null url skips this check; Uri.parse then throws, the exception is caught and logged,
		// and the method still returns true.
		if (url != null && url.startsWith("file:///android_asset/")) {
			return false;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			LogUtil.e("BaseActivity", "open url failed:" + url, e);
		}
		return true;
	}
}
