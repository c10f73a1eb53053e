/*
 * Renders an HTML string into a TextView off the main thread. run parses the HTML, fetches each
 * non-GIF image over the network and sizes it to the screen width. It then lays a click span over
 * every image that opens the picture in a ShowPicDialog. The finished text goes back through a
 * Handler created in the constructor, which applies it on that Handler's looper. The thread must
 * therefore be constructed on a looper thread and started once.
 */
package com.bridalia.app.v4.thread;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v4.dialog.ShowPicDialog;
import com.bridalia.app.v4.utils.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class LoadHtmlThread extends Thread{
    private static final int THREAD_LOADHTML_SUCCESS = 257;
    private static final int THREAD_LOADHTML_FAILED = 258;

    private Context mContext;
    private TextView mTextView;
    private String mSource;
    private Handler handler;
    /**
     * Obtained once in the constructor and filled in only on success, so each instance delivers a
     * single result.
     */
    private Message msg;
    public LoadHtmlThread(Context context, TextView textView, String source){
        mContext = context;
        mTextView = textView;
        mSource = source;
        // Handler(Callback) binds to the looper of the constructing thread, so the TextView
        // updates below run there and not on this worker thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case THREAD_LOADHTML_SUCCESS:
                        mTextView.setVisibility(View.VISIBLE);
                        mTextView.setText((SpannableStringBuilder)msg.obj);
                        // Without LinkMovementMethod, the ClickableSpans added in setLinkClickable
                        // would not receive taps.
                        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        break;
                    case THREAD_LOADHTML_FAILED:
                        Util.toastMessage(mContext, "数据加载失败");
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
        msg = handler.obtainMessage();
    }

    @Override
    public void run() {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                // GIF sources get a drawable that draws nothing and keeps its default empty
                // bounds, so no network request is made for them.
                if(source.contains(".gif")){
                    drawable = new Drawable() {
                        @Override
                        public void draw(Canvas canvas) {

                        }
                        @Override
                        public void setAlpha(int i) {
                        }
                        @Override
                        public void setColorFilter(ColorFilter colorFilter) {
                        }
                        @Override
                        public int getOpacity() {
                            return 0;
                        }
                    };
                } else {
                    try {
                        URL url = new URL(source);
                        // This blocking fetch runs on the worker thread, because Html.fromHtml
                        // calls this getter synchronously from run.
                        drawable = Drawable.createFromStream(url.openStream(), "");   // 获取网路图片
                        if (drawable != null) {
                            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                            width = width - BitmapUtil.dip2px(mContext, 32f);
                            // Keeps the aspect ratio. With a 1080 px screen and dip2px returning
                            // 96, the width is 984, so a 500x250 image becomes 984x492.
                            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                            drawable.setBounds(0, 0, width, height);
                        }else{
                            // A failed decode posts a toast and returns null, yet parsing
                            // continues and the success message is still sent afterwards.
                            handler.sendEmptyMessage(THREAD_LOADHTML_FAILED);
                        }
                    }catch (MalformedURLException malformedException){
                        malformedException.printStackTrace();
                        drawable = mContext.getResources().getDrawable(R.drawable.ic_picture_loadfailed);
                        int width = drawable.getIntrinsicWidth();
                        // Because width equals the intrinsic width, this works out to the
                        // intrinsic height, so the placeholder keeps its own size.
                        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                        drawable.setBounds(0, 0, width, height);
                    }catch (IOException ioException) {
                        ioException.printStackTrace();
                        drawable = mContext.getResources().getDrawable(R.drawable.ic_picture_loadfailed);
                        int width = drawable.getIntrinsicWidth();
                        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                        drawable.setBounds(0, 0, width, height);
                    }
                }
                return drawable;
            }
        };
        Spanned html = Html.fromHtml(mSource, imgGetter, null);
        final SpannableStringBuilder mClickableHtmlBuilder = new SpannableStringBuilder(html);
        // Collects the image spans across the whole parsed text; each keeps its source URL for the
        // click handler.
        final ImageSpan[] urls = mClickableHtmlBuilder.getSpans(0, html.length(), ImageSpan.class);
        for (ImageSpan span : urls) {
            setLinkClickable(mClickableHtmlBuilder, span);
        }
        msg.what = THREAD_LOADHTML_SUCCESS;
        msg.obj = mClickableHtmlBuilder;
        handler.sendMessage(msg);
    }

    /**
     * Lays a ClickableSpan over the exact range and flags of the image span, so tapping the
     * picture opens a ShowPicDialog with that image's source.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final ImageSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                ShowPicDialog mShowPicDialog = new ShowPicDialog(mContext, urlSpan.getSource(), R.style.Transparent);
                mShowPicDialog.show();
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }
}
