/*
 * Base for builders that talk to the server over xUtils HTTP POST. A subclass implements
 * requestData(int) to build its RequestParams and then hands them to requestData(params, type).
 * That method adds the client fields and posts the request, then routes the reply to
 * onRequestSuccess or onRequestFailed with the same type tag. The tag lets one subclass tell apart
 * which of its requests answered.
 */
package com.bridalia.app.v4.builder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class V4BaseHttpBuilder extends V4BaseBuilder {

    protected abstract void requestData(int type);


    /**
     * When params is null, the client and version fields are not added and the null is passed
     * straight to the post call. Cancel and finish events are ignored, so only success and error
     * reach the subclass.
     */
    protected void requestData(RequestParams params, final int type) {

        if (params != null) {
            params.addBodyParameter("client", "android");
            params.addBodyParameter("vno", "4.2.0");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                onRequestSuccess(type, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onRequestFailed(type, ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    protected abstract void onRequestFailed(int type, Throwable ex);

    protected abstract void onRequestSuccess(int type, String result);
}
