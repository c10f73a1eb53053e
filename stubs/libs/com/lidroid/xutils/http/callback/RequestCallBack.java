/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.callback.RequestCallBack): called on the main thread when a request
 * starts, while its body is sent or read, and when it succeeds or fails.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * No onCancelled hook here, unlike the xUtils 2 callback.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** isUploading: true 表示正在发送请求体, false 表示正在读取响应 */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
