/*
 * Stand-in for com.lee.pullrefresh (PullToRefresh by Li Hong): a LinearLayout holding a header label, the refreshable
 * view and a footer label. Pulling down at the top refreshes, pulling up at the end (when pull-load is enabled)
 * loads more; both call the OnRefreshListener. Only the members the app calls.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView mHeader;
    private final TextView mFooter;
    private final T mRefreshableView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    /** 拉动超过这个距离松手才触发 */
    private final float mTriggerDistance;
    private OnRefreshListener<T> mListener;
    private boolean mPullLoadEnabled;
    private boolean mScrollLoadEnabled;
    private boolean mPullDownRefreshing;
    private boolean mPullUpRefreshing;
    private CharSequence mLastUpdated;
    private String mHeaderState;
    private float mDownY;
    /** 1 下拉, -1 上拉, 0 未拉动 */
    private int mPullDir;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 60 * getResources().getDisplayMetrics().density;
        mHeader = createLabel(context);
        mFooter = createLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        label.setVisibility(GONE);
        return label;
    }

    /** 子类创建内部的 ListView / GridView / WebView */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已在顶部，可以下拉 */
    protected abstract boolean isReadyForPullDown();

    /** 内容已到底部，可以上拉 */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    protected boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdated = label;
        if (mHeader.getVisibility() == VISIBLE) {
            showHeader(mHeaderState);
        }
    }

    /** 显示刷新状态, delayMillis 后回调 onPullDownToRefresh */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        // The smoothScroll argument is ignored here: the header label is shown at once either way.
        // In the library, smoothScroll decides whether the header scrolls into view with an
        // animation or jumps there.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullDownRefresh();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        mPullDownRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    public void onPullUpRefreshComplete() {
        mPullUpRefreshing = false;
        mFooter.setVisibility(GONE);
    }

    private void startPullDownRefresh() {
        if (mPullDownRefreshing) {
            return;
        }
        mPullDownRefreshing = true;
        showHeader("正在刷新...");
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    /** 上拉或滑动到底部时加载更多 */
    protected void startLoading() {
        if (mPullUpRefreshing || mPullDownRefreshing) {
            return;
        }
        mPullUpRefreshing = true;
        mFooter.setText("正在加载...");
        mFooter.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onPullUpToRefresh(this);
        }
    }

    private void showHeader(String state) {
        mHeaderState = state;
        String text = state;
        if (!TextUtils.isEmpty(mLastUpdated)) {
            text += "\n最后更新: " + mLastUpdated;
        }
        mHeader.setText(text);
        mHeader.setVisibility(VISIBLE);
    }

    /** 列表在顶部 (ListView / GridView 共用) */
    static boolean isListAtTop(AbsListView list) {
        if (list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getListPaddingTop());
    }

    /** 列表的最后一项已完整显示 */
    static boolean isListAtEnd(AbsListView list) {
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        int last = list.getLastVisiblePosition();
        if (last < count - 1) {
            return false;
        }
        View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
        return lastChild == null || lastChild.getBottom() <= list.getHeight() - list.getListPaddingBottom();
    }

    private boolean canPull(float dy) {
        if (mPullDownRefreshing || mPullUpRefreshing || mListener == null || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && isReadyForPullDown()) {
            mPullDir = 1;
        } else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp()) {
            mPullDir = -1;
        }
        return mPullDir != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullDir = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullDir == 0) {
                    canPull(ev.getY() - mDownY);
                }
                break;
        }
        return mPullDir != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullDir = 0;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mDownY;
                if (mPullDir == 0 && !canPull(dy)) {
                    return true;
                }
                // 拉动距离减半作阻尼
                boolean ready = dy * mPullDir / 2 >= mTriggerDistance;
                if (mPullDir > 0) {
                    showHeader(ready ? "松开刷新" : "下拉刷新");
                } else {
                    mFooter.setText(ready ? "松开加载更多" : "上拉加载更多");
                    mFooter.setVisibility(VISIBLE);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean ready = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (ev.getY() - mDownY) * mPullDir / 2 >= mTriggerDistance;
                if (mPullDir > 0) {
                    if (ready) {
                        startPullDownRefresh();
                    } else {
                        mHeader.setVisibility(GONE);
                    }
                } else if (mPullDir < 0) {
                    if (ready) {
                        startLoading();
                    } else {
                        mFooter.setVisibility(GONE);
                    }
                }
                mPullDir = 0;
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
