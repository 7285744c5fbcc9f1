package com.bytedance.sdk.openadsdk;

import android.view.View;

/** Stand-in for a loaded splash ad. */
public interface CSJSplashAd {
    View getSplashView();

    void setSplashAdListener(SplashAdListener listener);

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        /** closeType 1: skipped, 2: count-down ended. */
        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
