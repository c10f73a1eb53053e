// Stand-in for Sina Weibo SDK (com.sina.weibo.sdk.api): text, picture and web page of one post.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
