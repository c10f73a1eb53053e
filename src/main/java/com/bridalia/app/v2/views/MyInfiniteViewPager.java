/*
 * ViewPager that can advance one page at a time on a timer and that splits touch handling between
 * itself and its parent. Auto-scroll is a self-repeating Handler message: each message moves to
 * the next page and posts the next one 2500 ms later, until stopAutoScroll removes it. A press
 * pauses a running auto-scroll and the release restarts it. A mostly vertical drag is handed to
 * the parent instead of paging.
 */
package com.bridalia.app.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bridalia.app.v2.utils.LogUtil;

public class MyInfiniteViewPager extends ViewPager {


    public static final String TAG = "InfiniteViewPager/Debug";

    /**
     * 滚动消息
     */
    private static final int SCROLL_WHAT = 1;

    /**
     * 默认的切换间隔时间
     */
    private static final int DEFAULT_INTERVAL = 2500;

    /**
     * 是否自动滚动
     */
    private boolean isAutoScroll = false;

    /**
     * 触摸时是否停止滚动
     */
    private boolean stopScrollWhenTouch = true;

    /**
     * Set only when a press stopped a running auto-scroll, so a release restarts scrolling only in
     * that case.
     */
    private boolean isStopByTouch = false;

    private boolean hasAddOffsetAmount = false;

    private float downX;
    private float downY;
    private float distanceX;
    private float distanceY;

    /**
     * 处理自动滚动消息
     */
    private Handler handler;

    public MyInfiniteViewPager(Context context) {
        super(context);
        init();
    }

    public MyInfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // The no-argument Handler binds to the looper of the thread running the constructor, and
        // the scroll messages are handled there.
        handler = new MyHandler();

    }

    /**
     * 执行一次滚动
     */
    public void scrollOnce() {
        // No wraparound happens here; the next index goes to setCurrentItem as is, with smooth
        // scrolling.
        int currentItem = getCurrentItem();
        currentItem++;
        setCurrentItem(currentItem, true);
    }

    /**
     * 发送滚动的Message
     *
     * @param delayTimeInMills 延迟时间，毫秒
     */
    private void sendScrollMessage(long delayTimeInMills) {
        /** remove messages before, keeps one message is running at most **/
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

    /**
     * 开始滚动
     */
    public void startAutoScroll() {
        // Without an adapter this does nothing.
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            isAutoScroll = true;
            sendScrollMessage(DEFAULT_INTERVAL);
        }
    }

    /**
     * Unlike the other overload, this starts even without an adapter. The given delay applies only
     * to the first step, and later steps use DEFAULT_INTERVAL.
     */
    public void startAutoScroll(int delayTimeInMills) {
        isAutoScroll = true;
        sendScrollMessage(delayTimeInMills);
    }

    /**
     * 停止滚动
     */
    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SCROLL_WHAT:
                    scrollOnce();
                    // Re-posting after each scroll keeps the loop going.
                    sendScrollMessage(DEFAULT_INTERVAL);
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(stopScrollWhenTouch){
            if(ev.getAction() == MotionEvent.ACTION_DOWN && isAutoScroll){
                isStopByTouch = true;
                stopAutoScroll();
            }else if(ev.getAction() == MotionEvent.ACTION_UP && isStopByTouch){
                isStopByTouch = false;
                startAutoScroll();
            }
        }

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                LogUtil.d("InfiniteViewPager", "*******************one event*********************");
                LogUtil.d("InfiniteViewPager", "downX:"+downX+", downY:"+downY);
                break;
            case MotionEvent.ACTION_MOVE:
                distanceX = Math.abs(ev.getX()-downX);
                distanceY = Math.abs(ev.getY()-downY);
                LogUtil.d("InfiniteViewPager", "distanceX:"+distanceX+", distanceY:"+distanceY);
                // A move counts as vertical once it goes more than 8 pixels and further vertically
                // than horizontally, e.g. dx 3 and dy 12. The parent may then intercept, and the
                // event is consumed without reaching ViewPager.
                if(distanceY>distanceX && distanceY>8) {
                    LogUtil.i("InfiniteViewPager", "触发上下滑动");
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                break;
            default:
                break;

        }

        // Every other event stops the parent from intercepting, so horizontal swipes stay with the
        // pager.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }

}
