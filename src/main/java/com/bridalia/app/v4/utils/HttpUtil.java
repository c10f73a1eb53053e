/*
 * Sends POST requests through xUtils HttpUtils. Each request is tagged with the client and version
 * parameters from V4Constants and carries the cookies a shared CookieManager holds for the site's
 * base URL. uploadProject builds a fixed JSON body and only logs a 200 response. upload sends
 * caller-supplied parameters to any URL and forwards every callback event. The CookieManager reads
 * from DbCookieStore.INSTANCE, so whatever cookies that store holds for the base URL are what gets
 * attached.
 */
package com.bridalia.app.v4.utils;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.v2.utils.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;

public class HttpUtil {

    /**
     * Receives the four RequestCallBack events that upload forwards unchanged.
     */
    public interface UpLoadCallBack {
        void onSuccess(ResponseInfo<String> responseInfo);

        void onFailure(HttpException e, String s);

        void onStart();

        void onLoading(long total, long current, boolean isUploading);
    }

    public static void uploadProject(String user_id, String class_id, String stage_task_id, String item_id) {
        // Passed to the HttpUtils constructor as its timeout: 10 000 milliseconds.
        final int TIME_OUT = 10 * 1000;
        HttpUtils httpUtils = new HttpUtils(TIME_OUT);
        JSONObject jsonObject = new JSONObject();
        JSONObject snap_val = new JSONObject();
        try {
            jsonObject.put("snap_key", "project_upload_student_" + user_id);
            snap_val.put("class_id", class_id);
            snap_val.put("stage_task_id", stage_task_id);
            snap_val.put("item_id", item_id);
            // snap_val is stored as a JSON string, not a nested object. For user_id 7 the body
            // looks like {"snap_key":"project_upload_student_7","snap_val":"{\"class_id\":...}"}.
            jsonObject.put("snap_val", snap_val.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams jsonParams = new RequestParams("UTF-8");
        try {
            jsonParams.setBodyEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            jsonParams.setContentType("application/json");
        } catch (java.nio.charset.UnsupportedCharsetException encodingException) {
            encodingException.printStackTrace();
        }

        if (jsonParams != null) {
            jsonParams.addBodyParameter("client", V4Constants.M_CLIENT);
            jsonParams.addBodyParameter("vno", V4Constants.M_VNO);
        }

        try {
            URL url = new URL("http://www.demo-school.example/v4/");
            // CookieManager.get with empty request headers returns a map whose "Cookie" entry
            // lists the stored cookies matching that URI. They are joined with semicolons into one
            // header.
            Map<String, List<String>> headers = COOKIE_MANAGER.get(url.toURI(), new HashMap<String, List<String>>(0));
            List<String> cookie = headers.get("Cookie");
            if (cookie != null) {
                jsonParams.setHeader("Cookie", TextUtils.join(";", cookie));
            }
        }catch (IOException ioException) {
            ioException.printStackTrace();
        }catch (URISyntaxException uriException) {
            uriException.printStackTrace();
        }

        // Failures are ignored and success only logs on status 200; the caller gets no result
        // back.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.demo-school.example/v4/snap_project_upload/", jsonParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if(response.statusCode == 200){
                    LogUtil.d("TAG", "发送成功");
                }
            }
        });
    }

    /**
     * upLoadCallBack must be non-null, because every event is passed to it without a check.
     */
    public static void upload(RequestParams requestParams, String api, final UpLoadCallBack upLoadCallBack) {
        final int TIME_OUT = 10 * 1000;
        HttpUtils http = new HttpUtils(TIME_OUT);
        if (requestParams != null) {
            requestParams.addBodyParameter("client", V4Constants.M_CLIENT);
            requestParams.addBodyParameter("vno", V4Constants.M_VNO);
        }

        try {
            URL url = new URL("http://www.demo-school.example/v4/");
            Map<String, List<String>> headers = COOKIE_MANAGER.get(url.toURI(), new HashMap<String, List<String>>(0));
            List<String> cookie = headers.get("Cookie");
            if (cookie != null) {
                requestParams.setHeader("Cookie", TextUtils.join(";", cookie));
            }
        }catch (IOException ioException) {
            ioException.printStackTrace();
        }catch (URISyntaxException uriException) {
           uriException.printStackTrace();
        }

        http.send(HttpRequest.HttpMethod.POST, api, requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        upLoadCallBack.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        upLoadCallBack.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        upLoadCallBack.onSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        upLoadCallBack.onFailure(e, s);
                    }
                });
    }

    /**
     * Static initialization runs before either method is called, so both can use this field even
     * though it is declared last. CookiePolicy.ACCEPT_ALL accepts any cookie handed to this
     * manager's put.
     */
    private static final CookieManager COOKIE_MANAGER = new CookieManager(
            DbCookieStore.INSTANCE, CookiePolicy.ACCEPT_ALL);
}
