package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the ad SDK (a service that is not rebuilt here). Loads answer through their
 * listeners on the main thread; shows fire the callbacks that a player's watching would.
 * {@link #player} says how that player behaves; an empty ad unit id gets no ad.
 */
public final class TTAdSdk {
    /** How the player in front of the ads behaves. */
    public static final class Player {
        /** Watches a reward video to its end (the reward arrives), or closes it early. */
        public boolean watchesRewardToEnd = true;
        /** Clicks the ads that are shown. */
        public boolean clicksAds = false;
    }

    public static final Player player = new Player();
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static boolean isInitSuccess() {
        return config != null;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
