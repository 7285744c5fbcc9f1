/*
 * A base ad adapter for network-specific subclasses. initAds parses a JSON config into the
 * protected id and flag fields that subclasses read; most show and hide methods are empty
 * defaults. Results go to the JS side through the application's JNI adapter, and the time of the
 * last ad click is kept for lifecycle checks such as skipping a splash.
 */
package cn.selmeza.common;

import android.app.Activity;
import android.util.Log;

import cn.selmeza.data.CommonAdsCfg;

import com.google.gson.Gson;

// 广告接口封装Adapter
public class CommonAdsInterface {
    protected static final String TAG = "hf2017-ads";

    protected Activity mActivity;

    protected Boolean mIsFirstLaunch = false;
    protected Boolean mUseInsertIfNoSelfDrawBottom = false;
    protected Boolean mIsChecking = false;
    protected Boolean mNativeBannerBlink = false;

    protected String mInterstitialId = null;  // 插屏
    protected String mRewardId = null;  // 激励视频
    protected String mBannerId = null; //  Banner
    protected String mIconId = null;
    protected String mImageId = null;

    protected String mNativeExpressIdBanner = null;
    protected String mNativeExpressIdBottom = null;
    protected String mNativeExpressIdPop = null;
    protected String mNativeSelfDrawIdBanner = null;
    protected String mNativeSelfDrawIdBottom = null;
    protected String mNativeSelfDrawIdPop = null;

    protected Boolean mIsAdsRemoved = false;

    private long mAdClickTime = 0;

    protected CommonAdsInterface(Activity _activity) {
        mActivity = _activity;
    }

    public void showInterstitial() {
    }

    /**
     * The default only records the click time, which the hot-start check later compares against.
     */
    public void showRewardVideo() {
        updateAdClickTime();
    }

    public void showBanner() {
    }

    public void hideBanner() {
    }

    public void showNativeExpress(boolean bottom) {
    }

    public void showIconAds() {
        Log.i(TAG, "CommonAdsInterface showIconAds");
    }

    public void hideIconAds() {
        Log.i(TAG, "CommonAdsInterface hideIconAds");
    }

    public void hideNativeExpress() {
    }

    public void showImageAd() {
    }

    public void isRewardVideoLoaded() {
    }

    public void initAds(String adsCreateParams) {
        try {
            Log.i(TAG, "initAds  " + adsCreateParams);
            Gson gson = new Gson();
            // Gson returns null for null or empty input, so the next line throws; the catch logs
            // it and every field keeps its earlier value.
            CommonAdsCfg adsCfg = gson.fromJson(adsCreateParams, CommonAdsCfg.class);

            mIsFirstLaunch = adsCfg.isFirstLaunch;
            mUseInsertIfNoSelfDrawBottom = adsCfg.useInsertIfNoSelfDrawBottom;
            mIsChecking = adsCfg.isChecking;
            mNativeBannerBlink = adsCfg.nativeBannerBlink;

            mInterstitialId = adsCfg.interstitialId;
            mRewardId = adsCfg.rewardId;
            mBannerId = adsCfg.bannerId;
            mIconId = adsCfg.iconId;
            mImageId = adsCfg.imageId;


            mNativeExpressIdBanner = adsCfg.nativeExpressIdBanner;
            mNativeExpressIdBottom = adsCfg.nativeExpressIdBottom;
            mNativeExpressIdPop = adsCfg.nativeExpressIdPop;
            mNativeSelfDrawIdBanner = adsCfg.nativeSelfDrawIdBanner;
            mNativeSelfDrawIdBottom = adsCfg.nativeSelfDrawIdBottom;
            mNativeSelfDrawIdPop = adsCfg.nativeSelfDrawIdPop;

            mIsAdsRemoved = adsCfg.isAdsRemoved;

            // Stored last, so mAdsCfg is replaced only after every field above was copied without
            // an exception.
            mAdsCfg = adsCfg;
            Log.i(TAG, "广告配置完成------ " + adsCfg.toString());
        } catch (Exception e) {
            Log.e(TAG, "广告配置解析失败 ------ " + e.toString());
        }
    }

    public boolean isAdsRemoved() {
        return mIsAdsRemoved;
    }

    public boolean hasSelfdrawExpress() {
        // Only the bottom and pop ids count; the banner self-draw id does not make this true.
        return (mNativeSelfDrawIdBottom != null || mNativeSelfDrawIdPop != null);
    }

    public boolean hasTemplateExpress() {
        return (mNativeExpressIdBottom != null || mNativeExpressIdPop != null);
    }

    /**
     * LOADED and REWARDED share 0 and NOT_LOADED and NOT_FINISHED share -1, so a code only has
     * meaning together with its event name.
     */
    public static class RewardAdCode {
        public static int LOADED = 0;
        public static int NOT_LOADED = -1;
        public static int NOT_PLAYED = -2;
        // 激励视频未下发
        public static int NO_FILL = -3;
        public static int REWARDED = 0;
        public static int NOT_FINISHED = -1;
    }

    protected void sendResult(String event, int code) {
        ((CommonApp) (mActivity.getApplication())).getJniAdapter().sendEventToJs(event, "" + code);
    }

    public void onBackPressed(CommonExitInterface exitInterface) {
        // 默认直接确认退出
        exitInterface.onExitConfirm();
    }

    public long getAdClickTime() {
        // Zero until updateAdClickTime first runs.
        return mAdClickTime;
    }

    public void updateAdClickTime() {
        mAdClickTime = System.currentTimeMillis();
        Log.i(TAG, "CommonAdsInterface AdClickTime -- " + mAdClickTime);
    }

    public void onAdsRemoved() {
        // This only sets the flag; showing or hiding ads is left to whatever checks isAdsRemoved.
        mIsAdsRemoved = true;
    }

    public CommonAdsCfg mAdsCfg;
}
