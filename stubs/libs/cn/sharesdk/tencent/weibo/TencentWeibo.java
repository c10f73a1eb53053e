// Stand-in for ShareSDK (cn.sharesdk.tencent.weibo): the platform's name.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

    public static final String NAME = "TencentWeibo";
}
