// Stand-in for ShareSDK (cn.sharesdk.framework): no platform client and no network here. share()
// reports back to the listener on the main thread as ShareSDK does after the user shared; the WeChat
// platforms need the WeChat client (package com.tencent.mm), as in ShareSDK. A platform counts as
// authorised (isValid) once a share through it went through.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String name;
    private PlatformActionListener listener;
    private boolean valid;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return valid;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams params) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (params == null) {
                    listener.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("ShareParams is null"));
                } else if (name.startsWith("Wechat") && !wechatInstalled()) {
                    listener.onError(Platform.this, ACTION_SHARE, new IllegalStateException("WechatClientNotExistException"));
                } else {
                    valid = true;
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    res.put("title", params.getTitle());
                    res.put("text", params.getText());
                    res.put("imageUrl", params.getImageUrl());
                    listener.onComplete(Platform.this, ACTION_SHARE, res);
                }
            }
        });
    }

    private static boolean wechatInstalled() {
        Context context = ShareSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static class ShareParams {

        private String title;
        private String text;
        private String imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
