// Stand-in for ShareSDK (cn.sharesdk.framework): one Platform object per platform name, as in the SDK.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static Context appContext;
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    /**
     * appKey is ignored in this stub, unlike ShareSDK, where it identifies the app.
     */
    public static void initSDK(Context context, String appKey) {
        appContext = context.getApplicationContext();
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    static Context getContext() {
        return appContext;
    }
}
