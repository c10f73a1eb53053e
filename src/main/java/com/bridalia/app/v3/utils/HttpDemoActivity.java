/*
 * Activity with two sample requests that send the same client and account parameters through
 * xUtils' asynchronous HttpUtils and handle the reply in callbacks. Each success handler does
 * nothing once the activity is finishing. Otherwise it logs the raw body, parses it with Gson into
 * ResponseBaseEntity, and logs the server message only when parsing worked and the entity reports
 * failure.
 */
package com.bridalia.app.v3.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.v2.activities.V3IndexActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import com.bridalia.app.v2.utils.LogUtil;

public class HttpDemoActivity extends Activity {

    private static final String TAG = "HttpDemo";

    /**
     * Supplies the UUID and user id for both requests. It must be non-null before either test
     * method runs, because both read it while building parameters.
     */
    private AccountInfo account;

    public void testPost() {
        RequestParams params = new RequestParams();
        // All four values are added as query-string parameters even though this is a POST, so they
        // travel in the URL rather than in a request body.
        params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
        params.addQueryStringParameter("client", "android");
        params.addQueryStringParameter("UUID", account.getUUID());
        params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
        HttpUtils http = new HttpUtils();
        // send returns at once and the callbacks run later, which is why onSuccess checks
        // isFinishing first.
        http.send(HttpRequest.HttpMethod.POST, "https://api.demo-school.example/v3/updateUserInfo/", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtil.d(TAG, "正在连接...");
            }
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.d(TAG, "正在加载...");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(!HttpDemoActivity.this.isFinishing()){
                    LogUtil.d(TAG, "JSON--->" + responseInfo.result);
                    ResponseBaseEntity re = null;
                    // A body that is not valid JSON for ResponseBaseEntity makes fromJson throw.
                    // The exception is swallowed and re stays null, so nothing further is logged.
                    try {
                        re = new Gson().fromJson(responseInfo.result, ResponseBaseEntity.class);
                    } catch (Exception e) {
                    }
                    if(re != null && !re.isSuccess()){
                        LogUtil.d(TAG, re.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {}
        });
    }

    public void testGet() {
        RequestParams params = new RequestParams();
        // These are the same parameters as testPost in a different order, which changes only the
        // layout of the query string.
        params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
        params.addQueryStringParameter("client", "android");
        params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
        params.addQueryStringParameter("UUID", account.getUUID());
        HttpUtils http = new HttpUtils();
        // cache responses for one hour
        http.configCurrentHttpCacheExpiry(3600000L);
        http.send(HttpRequest.HttpMethod.GET, "https://api.demo-school.example/v3/getScopeList/", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(!HttpDemoActivity.this.isFinishing()){
                    LogUtil.d(TAG, "JSON--->" + responseInfo.result);
                    ResponseBaseEntity re = null;
                    try {
                        re = new Gson().fromJson(responseInfo.result, ResponseBaseEntity.class);
                    } catch (Exception e) {
                    }
                    if (re != null && !re.isSuccess()) {
                        LogUtil.d(TAG, re.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }
}
