/*
 * Starts a new LoadHtmlThread per call, and must run on a looper thread because that thread's
 * constructor creates a Handler.
 */
package com.bridalia.app.v4.utils;

import android.content.Context;
import android.widget.TextView;

import com.bridalia.app.v4.thread.LoadHtmlThread;

public class LoadHtmlUtil {
    private static LoadHtmlThread loadHtml;
    public static void load(Context mContext, TextView mView, String content){
        loadHtml = new LoadHtmlThread(mContext, mView, content);
        loadHtml.start();
    }
}
