package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's set-up. It sends nothing: it keeps whether it was pre-started
 * (before the privacy agreement, collecting nothing) and started.
 */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static volatile boolean preInitialized;
    public static volatile boolean initialized;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
        preInitialized = true;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }
}
