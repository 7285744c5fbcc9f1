/*
 * Static access to the ad SDK: init configures it with an app id and name, and getNative goes
 * through the SDK's ad manager to build a new loader on each call.
 */
package cn.selmeza.ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/** Starts the ad SDK and hands out its loaders. */
public final class TTAdMgr {
    private TTAdMgr() {
    }

    public static void init(Context context, String appId, String appName) {
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).appName(appName).build());
    }

    public static TTAdNative getNative(Context context) {
        return TTAdSdk.getAdManager().createAdNative(context);
    }
}
