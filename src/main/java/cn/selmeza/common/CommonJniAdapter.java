/*
 * Links the game's scripts to the ads object and to CommonApp. Each static entry looks up the
 * adapter registered with CommonApp and, if one exists, posts its call onto the main activity's UI
 * thread. Calls made before onMainActivityCreated are dropped without notice.
 */
package cn.selmeza.common;

import android.app.Activity;

import stubs.engine.ScriptEngine;

/**
 * Between the game's scripts and Java. The scripts call the static methods, which run on the UI
 * thread against the main activity's ads; Java answers the scripts through
 * {@link #sendEventToJs}, which hands a script call to the engine.
 */
public class CommonJniAdapter {
    private final Activity mActivity;
    private final CommonAdsInterface mAds;

    public CommonJniAdapter(Activity activity, CommonAdsInterface ads) {
        mActivity = activity;
        mAds = ads;
    }

    public CommonAdsInterface getAds() {
        return mAds;
    }

    public void sendEventToJs(String event, String data) {
        // The event a"b with null data gives the script onNativeEvent("a\"b", "").
        String script = "onNativeEvent(\"" + quote(event) + "\", \"" + quote(data) + "\")";
        mActivity.runOnUiThread(() -> ScriptEngine.evalString(script));
    }

    private static String quote(String text) {
        // Backslashes are doubled before quotes are escaped; otherwise the backslash added for
        // each quote would be doubled too. Null becomes an empty string.
        return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void onAds(AdsCall call) {
        CommonJniAdapter adapter = CommonApp.getApp().getJniAdapter();
        if (adapter != null) {
            adapter.mActivity.runOnUiThread(() -> call.run(adapter.mAds));
        }
    }

    private interface AdsCall {
        void run(CommonAdsInterface ads);
    }

    public static void initAds(String config) {
        onAds(ads -> ads.initAds(config));
    }

    public static void showBanner() {
        onAds(CommonAdsInterface::showBanner);
    }

    public static void hideBanner() {
        onAds(CommonAdsInterface::hideBanner);
    }

    public static void showInterstitial() {
        onAds(CommonAdsInterface::showInterstitial);
    }

    public static void showRewardVideo() {
        onAds(CommonAdsInterface::showRewardVideo);
    }

    /**
     * Returns nothing: the call only runs on the UI thread, so the script gets no answer from
     * here.
     */
    public static void isRewardVideoLoaded() {
        onAds(CommonAdsInterface::isRewardVideoLoaded);
    }

    public static void enterMainGame() {
        CommonJniAdapter adapter = CommonApp.getApp().getJniAdapter();
        if (adapter != null) {
            adapter.mActivity.runOnUiThread(() -> CommonApp.getApp().onEnterMainGame());
        }
    }
}
