// Stand-in for ShareSDK (cn.sharesdk.tencent.qzone): the platform's name and its share parameters.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {

    public static final String NAME = "QZone";

    public static class ShareParams extends Platform.ShareParams {
    }
}
