// Stand-in for Sina Weibo SDK (com.sina.weibo.sdk.api.share): base of the requests sent to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    public String transaction;
}
