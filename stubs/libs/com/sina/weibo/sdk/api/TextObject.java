// Stand-in for Sina Weibo SDK (com.sina.weibo.sdk.api): the text of a Weibo post.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
