/*
 * Reads a JSON share payload from the launching intent, builds one Weibo message from it and
 * bundled pictures, and sends it through the Weibo share API. onCreate parses the payload into
 * shareItem, creates and registers the API, and then calls sendMultiMessage. sendMultiMessage
 * reads shareItem through getTextObj and getWebpageObj, so parsing must succeed first. Results
 * reach onResponse through handleWeiboResponse, which onNewIntent and the recreation branch call
 * with this activity as the handler. onResponse shows a toast, notifies the V4ShareBuilder
 * callback on success, and always closes the page.
 */
package com.bridalia.app.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v3.entity.WeiboShareItem;
import com.bridalia.app.v3.utils.AccessTokenKeeper;
import com.bridalia.app.v4.builder.V4ShareBuilder;
import com.bridalia.app.v4.commom.V4ShareCallback;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 微博分享页：读取传入的分享内容，唤起微博分享并处理分享结果
 */
public class WbShareActivity extends Activity implements IWeiboHandler.Response {
    private static final String TAG = "Weibo/Debug";
    /**
     * Set only in onCreate from the intent JSON; the text and web page builders dereference it.
     */
    private WeiboShareItem shareItem;
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL = "http://www.sample-academy.example";
    public static final String SCOPE = "";
    /** 分享的类型 */
    private int mShareType = SHARE_ALL_IN_ONE;
    /**
     * Compared against mShareType in sendMultiMessage to choose a plain client request or one that
     * carries auth info.
     */
    public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;
    /** 微博分享接口实例 */
    private IWeiboShareAPI mWeiboShareAPI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent or empty extra is handled like a parse failure: a toast, then the page closes.
        String shareJson = getIntent().getStringExtra("KEY_WEIBO_SHARE_JSON");
        if (TextUtils.isEmpty(shareJson)){
            Toast.makeText(this, "微博分享初始化失败", Toast.LENGTH_LONG).show();
            finish();
        }else {
            try {
                // Any exception from Gson, such as one caused by malformed JSON, leaves shareItem
                // unset, and the return stops before the SDK is created.
                shareItem = new Gson().fromJson(shareJson,WeiboShareItem.class);
            }catch (Exception e){
                Toast.makeText(this, "微博分享初始化失败", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // 创建微博 SDK 接口实例
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);

            // 获取微博客户端是否已安装
            boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();

            // 未安装微博客户端时提示并关闭页面
            if (!isInstalledWeibo) {
                Toast.makeText(this, "请先安装新浪微博客户端", Toast.LENGTH_LONG).show();
                finish();
            }
            // 注册第三方应用到微博客户端中
            mWeiboShareAPI.registerApp();
            // Only a recreated activity passes its launch intent to handleWeiboResponse; a fresh
            // launch skips this step.
            if (savedInstanceState != null) {
                mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
            }
            // Runs after every successful parse, including after recreation, so each run of
            // onCreate sends a new request.
            sendMultiMessage();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents delivered to this running instance are routed into onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 处理微博客户端返回的分享结果。
     *
     * @param baseResp 微博返回数据对象
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes other than 0, 1 and 2 show no toast but still reach finish().
        switch (baseResp.errCode) {
            case 0: // 成功
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                // The callback is held by the V4ShareBuilder singleton and may be null; only a
                // successful share notifies it.
                V4ShareCallback callback = V4ShareBuilder.getInstance().getShareCallback();
                if (callback != null){
                    callback.onShareSuccess();
                }
                break;
            case 1: // 取消
                Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2: // 失败
                Toast.makeText(this,
                        "分享失败，请重试", Toast.LENGTH_LONG).show();
                break;
        }
        finish();
    }

    private void sendMultiMessage() {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // Text, image and web page card go into one multi-message.
        weiboMessage.textObject = getTextObj();

        weiboMessage.imageObject = getMaiziLogo();

        weiboMessage.mediaObject = getWebpageObj();


        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds, written as a decimal string, tags this request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 2. 发送请求消息到微博，唤起微博分享界面
        if (mShareType == SHARE_CLIENT) {
            mWeiboShareAPI.sendRequest(this, request);
        } else if (mShareType == SHARE_ALL_IN_ONE) {
            AuthInfo authInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
            // If no token is stored, token keeps its initial value and the SDK receives that
            // value.
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
                LogUtil.d(TAG,"token loaded");
            }
            // On an auth round trip, onComplete parses the returned bundle and stores it through
            // AccessTokenKeeper, which is where readAccessToken above finds it next time. Errors
            // are only logged, and a cancel does nothing.
            mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException e) {
                    LogUtil.e(TAG,"onWeiboException:" + e,e);
                }

                @Override
                public void onComplete(Bundle bundle) {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // The share text is the item's title, while the web page card uses the description for
        // both its title and its description.
        textObject.text = shareItem.getTitle();
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getMaiziLogo() {
        ImageObject imageObject = new ImageObject();
        // Decoded from a bundled drawable on each call, independent of shareItem.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.v4_pic_share);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }


    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // Each call generates a fresh GUID as the card's identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareItem.getDesc();
        mediaObject.description = shareItem.getDesc();

        // 设置 Bitmap 类型的缩略图到网页对象里
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo_128);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = shareItem.getTargetUrl();
        mediaObject.defaultText = "麦子学院，IT在线教育领导品牌。";
        return mediaObject;
    }

}
