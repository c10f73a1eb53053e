/*
 * Keeps one Volley request queue and one image loader shared across the app, created lazily on
 * first use. Both getters call ensureInit, which builds both objects together from the xUtils
 * application context.
 */
package com.bridalia.app.v2.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.xutils.x;

/**
 * 全应用共用的 Volley 请求队列与图片加载器，第一次取用时用 xUtils 记下的 Application 建立。
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private RequestManager() {
	}

	/** 建立请求队列与图片加载器（内存缓存取可用内存的 1/8），重复调用不再新建 */
	private static synchronized void init(Context context) {
		// init is synchronized and checks again here, so two threads racing through ensureInit
		// still create only one queue.
		if (mRequestQueue != null) {
			return;
		}
		// The application context keeps the queue from holding on to an Activity.
		Context app = context.getApplicationContext();
		mRequestQueue = Volley.newRequestQueue(app);
		// One eighth of the VM's maximum heap, e.g. 32 MB when the maximum is 256 MB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(app, cacheSize));
	}

	public static RequestQueue getRequestQueue() {
		ensureInit();
		return mRequestQueue;
	}

	public static ImageLoader getImageLoader() {
		ensureInit();
		return mImageLoader;
	}

	private static void ensureInit() {
		if (mRequestQueue == null) {
			init(x.app());
		}
	}
}
