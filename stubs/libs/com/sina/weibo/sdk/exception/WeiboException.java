// Stand-in for Sina Weibo SDK (com.sina.weibo.sdk.exception): an error of the Weibo SDK.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
