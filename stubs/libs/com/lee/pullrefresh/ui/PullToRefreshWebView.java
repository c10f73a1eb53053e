/*
 * Stand-in for com.lee.pullrefresh: PullToRefreshWebView, a WebView in the pull-to-refresh frame.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        WebView web = getRefreshableView();
        float contentHeight = web.getContentHeight() * getResources().getDisplayMetrics().density;
        return web.getScrollY() >= Math.floor(contentHeight) - web.getHeight();
    }
}
