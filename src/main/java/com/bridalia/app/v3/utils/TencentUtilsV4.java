/*
 * Builds QQ and Qzone share Bundles from a V4ShareEntity whose title, summary, target link and
 * image link pass through unchanged. The two public getters differ only in which private builder
 * they call. Those builders read this class's own static shareType, shareTypeQzone and mExtarFlag,
 * which are separate from the same-named fields in TencentUtils.
 */
package com.bridalia.app.v3.utils;

import android.os.Bundle;

import com.bridalia.app.v4.entity.V4ShareEntity;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class TencentUtilsV4 implements IShareHost{
    public static final String APP_ID = "YOUR_QQ_APP_ID";	//录入开放应用的APPID
    private static final String APP_NAME = "青禾课堂";	//应用名称

    //QQ分享类型，5为纯图片分享
    private static int shareType = 1;
    //Q空间分享类型
    private static int shareTypeQzone = 1;
    public static Tencent mTencent =null;
    private static int mExtarFlag = 0x00;

    public static Bundle getShareQzoneBundle(V4ShareEntity mShare){
        // The entity's title becomes the bundle's "title"; the entity must be non-null.
        return createQzoneBundle(mShare.getTitle(),mShare.getSummary(),mShare.getTargetUrl(),mShare.getImgUrl());
    }

    public static Bundle getShareQqBundle(V4ShareEntity mShare){
        return createQqBundle(mShare.getTitle(),mShare.getSummary(),mShare.getTargetUrl(),mShare.getImgUrl());
    }

    private static Bundle createQzoneBundle(String appname, String summary, String targetUrl, String imgUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", shareTypeQzone);
        params.putString("title", appname);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        ArrayList<String> imgUrlList = new ArrayList<String>();
        // The single image link is wrapped in a list because Qzone bundles store "imageUrl" as a
        // string list.
        imgUrlList.add(imgUrl);
        params.putStringArrayList("imageUrl", imgUrlList);
        return params;
    }

    private static Bundle createQqBundle(String appname, String summary, String targetUrl, String imgUrl) {
        final Bundle params = new Bundle();
        //纯图片分享不带标题、链接和摘要
        if(shareType != 5 ) {
            params.putString("title", appname);
            params.putString("targetUrl", targetUrl);
            params.putString("summary", summary);
        }
        params.putString("imageUrl", imgUrl);
        params.putString("appName", APP_NAME);
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtarFlag);
        return params;
    }
}
