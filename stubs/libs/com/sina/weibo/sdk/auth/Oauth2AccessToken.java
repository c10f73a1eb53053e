// Stand-in for Sina Weibo SDK (com.sina.weibo.sdk.auth): a Weibo access token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private String token;

    /** 从授权结果 Bundle（access_token）取出令牌；没有 Bundle 时为 null */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.token = values.getString("access_token", "");
        return accessToken;
    }

    public String getToken() {
        return token;
    }
}
