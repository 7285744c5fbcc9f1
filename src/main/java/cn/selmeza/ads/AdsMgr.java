/*
 * Shows ads from the ByteDance open ad SDK for one activity, building on CommonAdsInterface: a
 * template banner laid over the activity's content, a full-screen interstitial that is preloaded
 * and requested again after each close, and a reward video that is requested only when the caller
 * asks to show it and is displayed as soon as it is cached. initAds must run first, because it
 * creates the banner views and the TTAdNative loaders that the show and hide methods use. Reward
 * outcomes go to sendResult under the key "isReward", and clicks on any format call
 * updateAdClickTime. mBannerNeedShow records whether the caller currently wants the banner, so
 * that banner loads finishing later and the 60 s dislike timer follow the caller's latest choice.
 */
package cn.selmeza.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.selmeza.common.CommonAdsInterface;
import cn.selmeza.common.CommonApp;
import cn.selmeza.common.PermissionInterface;
import cn.selmeza.flavors.R;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.List;

public class AdsMgr extends CommonAdsInterface {
    /**
     * Set in the constructor and used by the interstitial close callback to request the next ad,
     * so that call reaches the most recently constructed instance.
     */
    public static AdsMgr _this = null;

    /** 广告SDK中的sdk初始化回调 */
    private boolean mSdkInited = false;

    /** 激励视频相关变量 */
    private TTAdNative mRewardAdNative = null;
    // 激励视频加载回调
    private TTAdNative.RewardVideoAdListener rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
        // 激励视频加载报错信息回调
        @Override
        public void onError(int code, String message) {
            Log.d("hf2017-ads", "激励视频加载出错 --> code:" + code + ";msg:" + message);
            // Codes 20001 and 20005 are reported as NO_FILL and every other load error as
            // NOT_PLAYED, so the caller can tell the two outcomes apart.
            if(code == 20001 || code == 20005) {
                sendResult("isReward", RewardAdCode.NO_FILL);
            } else {
                sendResult("isReward", RewardAdCode.NOT_PLAYED);
            }
        }

        // 激励视频下载完成回调
        @Override
        public void onRewardVideoCached() {
        }

        // 激励视频下载完成回调
        @Override
        public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            Log.d("hf2017-ads", "激励视频信息与素材缓存完成");
            // The video is shown from the cache callback rather than from onRewardVideoAdLoad,
            // which only logs, so a single showRewardVideo call both loads and displays the ad.
            showCachedRewardVideo(ttRewardVideoAd);
        }

        // 激励视频已加载完成
        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            Log.d("hf2017-ads", "激励视频加载完成");
        }

        // 展示缓存
        public void showCachedRewardVideo(TTRewardVideoAd ad) {
            // The interaction listener is attached before showing so that the close, error and
            // reward callbacks reach sendResult.
            ad.setRewardAdInteractionListener(rewardAdLifeListener);
            ad.showRewardVideoAd(mActivity);
        }
    };
    /**
     * Written by onRewardArrived and read by onAdClose; showRewardVideo resets it to false before
     * each load so a reward from an earlier video cannot carry over.
     */
    private boolean mRewardVideoCompleted = false;
    private TTRewardVideoAd.RewardAdInteractionListener rewardAdLifeListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        // 激励视频展示
        @Override
        public void onAdShow() {
            Log.d("hf2017-ads", "激励视频展示成功!");
        }

        // 激励视频广告被点击
        @Override
        public void onAdVideoBarClick() {
            Log.d("hf2017-ads", "点击了激励视频!");
            updateAdClickTime();
        }

        // 激励视频关闭
        @Override
        public void onAdClose() {
            Log.d("hf2017-ads", "激励视频整体关闭!");
            // REWARDED is reported only if onRewardArrived delivered a valid reward before the
            // close; for example, a video closed early without that callback reports NOT_FINISHED.
            sendResult("isReward", mRewardVideoCompleted?RewardAdCode.REWARDED:RewardAdCode.NOT_FINISHED);
        }

        // 视频播放完毕
        @Override
        public void onVideoComplete() {
            Log.d("hf2017-ads", "激励视频播放完成!");
        }

        // 视频播放出错
        @Override
        public void onVideoError() {
            Log.d("hf2017-ads", "激励视频播展示时出错!");
            sendResult("isReward", RewardAdCode.NOT_PLAYED);
        }

        // 视频播放素材满足奖励
        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            Log.d("hf2017-ads", "激励视频播满足奖励条件!");
            mRewardVideoCompleted = isRewardValid;
        }

        // 视频点击跳过
        @Override
        public void onSkippedVideo() {
            Log.d("hf2017-ads", "激励视频播点击跳过!");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        }
    };

    /** 模板Banner相关变量 */
    private RelativeLayout mExpressBannerLayout = null;
    private View mExpressBannerView = null;                         // 模板Banner显示占位
    private TTAdNative mExpressBannerNative = null;         // 模板Banner管理
    private FrameLayout mExpressBannerContainer = null;     // 模板Banner容器
    private TTAdDislike mExpressBannerDislike = null;
    private TTNativeExpressAd mExpressBannerAd = null;
    private boolean mBannerNeedShow = false;    // 表示外部需要我们显示banner，用于自动关闭后重启广告
    private long startTime = 0;
    // 模板Banner广告请求回调
    private TTAdNative.NativeExpressAdListener expressBannerListener = new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onError(int code, String message) {
            Log.d("hf2017-ads", "模板banner加载失败! code " + code + ";msg " + message);
            // On a failed load the container is emptied, the whole banner view is hidden and the
            // held ad is destroyed; this relies on initExpressBanner having already created the
            // views.
            mExpressBannerContainer.removeAllViews();
            mExpressBannerView.setVisibility(View.GONE);
            if (mExpressBannerAd != null) {
                mExpressBannerAd.destroy();
            }
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            Log.d("hf2017-ads", "模板banner加载成功");
            // A null or empty result leaves the current banner and its views untouched.
            if (ads == null || ads.size() == 0) {
                return;
            }
            // The previous ad is destroyed before it is replaced, so only one loaded banner is
            // held at a time.
            if (mExpressBannerAd != null) {
                mExpressBannerAd.destroy();
            }
            mExpressBannerAd = ads.get(0);
            // 设置轮播间隔 30s
            mExpressBannerAd.setSlideIntervalTime(30 * 1000);
            // Listeners are bound and render() is called before the ad view is added to the
            // container.
            bindExpressBannerListener(mExpressBannerAd);
            View bannerView = mExpressBannerAd.getExpressAdView();
            mExpressBannerContainer.removeAllViews();
            mExpressBannerContainer.addView(bannerView);
            // Visibility follows mBannerNeedShow, so a load that finishes after hideBanner keeps
            // the banner hidden.
            if(mBannerNeedShow) {
                mExpressBannerView.setVisibility(View.VISIBLE);
            }
        }
    };

    /** 插屏相关变量 */
    private TTAdNative mInterstitialNative = null;
    private TTFullScreenVideoAd mInterstitialAd = null;
    /**
     * Set when a load fails and cleared when a load succeeds or a new request starts;
     * showInterstitial reads it to decide whether to request again.
     */
    private boolean  mInterstitialError = false;
    private TTAdNative.FullScreenVideoAdListener mInterstitialAdListener = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            Log.d("hf2017-ads", "插屏广告加载失败");
            mInterstitialError = true;
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            Log.d("hf2017-ads", "插屏广告加载成功");
            setInterstitialAd(ad);
            mInterstitialError = false;
        }

        @Override
        public void onFullScreenVideoCached() {
        }

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            Log.d("hf2017-ads", "插屏广告缓存成功");
            setInterstitialAd(ad);
        }

        public void setInterstitialAd(TTFullScreenVideoAd ad) {
            // Both the load and the cache callbacks call this, so the guard keeps the first ad
            // delivered and attaches the listener once; showInterstitial clears the field after
            // showing, which lets the next ad in.
            if(mInterstitialAd != null)
                return;
            mInterstitialAd = ad;
            mInterstitialAd.setFullScreenVideoAdInteractionListener(mInterstitialLifeListener);
        }
    };
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener mInterstitialLifeListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        @Override
        public void onAdShow() {
            Log.d("hf2017-ads", "插屏广告展示成功");
        }

        @Override
        public void onAdVideoBarClick() {
            Log.d("hf2017-ads", "插屏广告被点击");
            updateAdClickTime();
        }

        @Override
        public void onAdClose() {
            Log.d("hf2017-ads", "插屏广告关闭");
            // Requesting again on every close keeps an interstitial preloaded for the next
            // showInterstitial call.
            _this.loadInterstitialAd();
        }

        @Override
        public void onVideoComplete() {
            Log.d("hf2017-ads", "插屏广告播放完成");
        }

        @Override
        public void onSkippedVideo() {
            Log.d("hf2017-ads", "插屏广告点击跳过");
        }
    };

    public AdsMgr(Activity activity) {
        super(activity);
        Log.d("hf2017-ads", "实例化TapTap AdsMgr类...");
        // Registers this instance as the one the static reference points to.
        _this = this;
    }

    private void bindExpressBannerListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d("hf2017-ads", "模板banner被点击了");
                updateAdClickTime();
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d("hf2017-ads", "模板banner展示成功");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d("hf2017-ads", "模板banner渲染成功");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d("hf2017-ads", "模板banner渲染失败");
            }
        });

        // dislike 关闭相关处理
        ad.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                Log.d("hf2017-ads", "模板banner不感兴趣展示");
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // 用户选择不喜欢原因后，移除广告展示
                mExpressBannerView.setVisibility(View.GONE);
                // Picking a dislike reason hides the banner for 60 s; the Handler runs the task on
                // the current thread's looper, and the banner reappears only if mBannerNeedShow is
                // still true, so a hideBanner call during the wait keeps it hidden.
                final Handler handler = new Handler();
                Runnable runnable = new Runnable(){
                    public void run() {
                        handler.removeCallbacksAndMessages(null);
                        if(mBannerNeedShow) {
                            mExpressBannerView.setVisibility(View.VISIBLE);
                            Log.d("hf2017-ads", "AdsMgr -> 横幅广告关闭后60s重新展示广告");
                        }
                    }
                };
                handler.postDelayed(runnable, 60*1000);
            }

            @Override
            public void onCancel() {
            }
        });
        // render() is called after both callbacks are set so that render and dislike events reach
        // them.
        ad.render();
    }
    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating; for
     * example, 90 dp at density 2.75 gives 247.5 + 0.5 = 248 rather than 247.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initExpressBanner() {
        Log.d("hf2017-ads", "初始化模板Banner");

        // The inflated view fills its parent with its content centred, and addContentView places
        // it on top of the activity's existing views.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        LayoutInflater factory = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mExpressBannerView = factory.inflate(R.layout.express_banner, null);
        mActivity.addContentView(mExpressBannerView, params);
        mExpressBannerContainer = mExpressBannerView.findViewById(R.id.template_banner_container);
        mExpressBannerContainer.setVisibility(View.VISIBLE);
        // The banner starts hidden; only showBanner, or a load that finishes while mBannerNeedShow
        // is set, makes it visible.
        mExpressBannerView.setVisibility(View.GONE);

        // The loader is created before the load because loadExpressBannerAd uses it; with no
        // banner id, both steps return early, so the view exists but no ad is requested.
        initExpressBannerConfig();
        loadExpressBannerAd();
    }
    private void initExpressBannerConfig() {
        if(mBannerId == null) {
            return;
        }
        mExpressBannerNative = TTAdMgr.getNative(mActivity.getApplicationContext());
    }
    private void loadExpressBannerAd() {
        Log.d("hf2017-ads", "请求模板Banner广告");

        if(mBannerId == null) {
            return;
        }
        // 直接移除平台广告
        mExpressBannerContainer.removeAllViews();


        // Banner广告期望尺寸（dp）
        float expectExpressWidth = 320;
        float expectExpressHeight = 90;

        String codeId = mBannerId;
        // Requests a single ad whose accepted size is 320 x 90 dp converted to pixels, for example
        // 960 x 270 at density 3.
        AdSlot adslot = new AdSlot.Builder().setAdCount(1).setCodeId(codeId).setImageAcceptedSize(dp2px(mActivity, expectExpressWidth), dp2px(mActivity, expectExpressHeight)).build();
        mExpressBannerNative.loadBannerExpressAd(adslot, expressBannerListener);
    }
    private void initInterstitialAd() {
        // Without an interstitial id no loader is created, and showInterstitial then returns early
        // because mInterstitialAd stays null and mInterstitialError stays false.
        if(mInterstitialId == null) {
            return;
        }
        Log.d("hf2017-ads", "初始化插屏广告...");
        mInterstitialNative = TTAdMgr.getNative(mActivity.getApplicationContext());
        loadInterstitialAd();
    }
    private void loadInterstitialAd() {
        Log.d("hf2017-ads", "加载插屏广告...");
        // Clearing the flag when a request starts stops showInterstitial from sending a second
        // request while this one is pending.
        mInterstitialError = false;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mInterstitialId)
                .build();

        mInterstitialNative.loadFullScreenVideoAd(adSlot, mInterstitialAdListener);
    }
    private void initRewardVideAd() {
        Log.d("hf2017-ads", "初始化激励视频, 不做任何处理，激励视频展示的时候才加载！");
        // Only the loader is created here; each showRewardVideo call requests a new ad through
        // loadAd.
        mRewardAdNative = TTAdMgr.getNative(mActivity.getApplicationContext());
    }
    /**
     * Sends a LOAD-type request; the result goes to rewardVideoAdListener, which shows the video
     * once it is cached.
     */
    private void loadAd(String codeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        mRewardAdNative.loadRewardVideoAd(adSlot, rewardVideoAdListener);
    }



    @Override
    public void initAds(String ttAdAppId) {
        Log.d("hf2017-ads", "初始化广告参数...");

        // Ad initialisation runs right after the permission request without waiting for its
        // result; only the splash waits, because it is started from the permission callbacks.
        super.initAds(ttAdAppId);

        requestPermissions();
        realInitAds();
    }

    /**
     * Sets up the banner, then the reward loader, then the interstitial; only the interstitial is
     * requested straight away, and the banner load returns early when no banner id is set.
     */
    public void realInitAds() {
        initExpressBanner();
        initRewardVideAd();
        initInterstitialAd();
    }

    public void requestPermissions() {
        // 权限处理完成后展示splash
        CommonApp.getApp().checkAndRequestPermissions(mActivity, new PermissionInterface() {
            @Override
            public void onWaitPermissionsResult() {
                Log.d("hf2017-ads", "权限获取中...");
            }
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                Log.d("hf2017-ads", "权限获取完成...");
                // Both completion paths show the splash, whether permissions were just requested
                // or were already granted or still in cool-down.
                showSplashAd();
            }
            @Override
            public void onAlreadyGetAllPermissionsOrInColdTime() {
                Log.d("hf2017-ads", "冷却中或已获取所有权限...");
                showSplashAd();
            }
        });
    }



    @Override
    public void showRewardVideo() {
        // A missing reward id still produces a NOT_PLAYED result, so the caller is not left
        // waiting for one.
        if(mRewardId == null) {
            Toast.makeText(mActivity, "激励视频id尚未配置！", Toast.LENGTH_LONG).show();
            sendResult("isReward", RewardAdCode.NOT_PLAYED);
            return;
        } else {
            mRewardVideoCompleted = false;
            loadAd(mRewardId);
        }
    }

    @Override
    public void showBanner() {
        super.showBanner();
        Log.d("hf2017-ads", "展示模板Banner");
        if(mBannerId == null) {
            return;
        }

        // The flag is set before any load so that the asynchronous load makes the banner visible
        // when it arrives.
        mBannerNeedShow = true;
        // An already loaded ad is simply made visible again; otherwise a new ad is requested.
        if(mExpressBannerAd != null) {
            mExpressBannerView.setVisibility(View.VISIBLE);
        } else {
            loadExpressBannerAd();
        }
    }

    @Override
    public void hideBanner() {
        super.hideBanner();
        Log.d("hf2017-ads", "隐藏模板Banner");
        if(mBannerId == null) {
            return;
        }
        // The view is hidden only when an ad exists, but the flag is cleared in every case so that
        // pending loads and the dislike timer leave the banner hidden.
        if(mExpressBannerAd != null) {
            mExpressBannerView.setVisibility(View.GONE);
        }
        mBannerNeedShow = false;
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        Log.d("hf2017-ads", "展示插屏广告 -- showInterstitial");
        // With no ready ad, a new request is sent only if the last load failed; while a load is
        // pending, the call shows nothing.
        if(mInterstitialAd == null){
            if(mInterstitialError) {
                loadInterstitialAd();
            }
            return;
        }
        mInterstitialAd.showFullScreenVideoAd(mActivity);
        // Clearing the field lets setInterstitialAd accept the ad that onAdClose requests next.
        mInterstitialAd = null;
    }

    @Override
    public void isRewardVideoLoaded() {
        // LOADED is reported without checking any ad, because reward videos are only requested
        // when they are shown.
        sendResult("isLoaded", RewardAdCode.LOADED);
    }

    public void showSplashAd() {
        // The splash activity starts only if splash_id is non-empty and the game has been launched
        // at least 3 times; onColdSplashStarted is called in every case, and the cast requires
        // CommonApp.getApp() to return that subclass or it throws ClassCastException.
        String csjSplashId = mActivity.getString(R.string.splash_id);
        //判断是否至少第3次启动游戏，且配置了开屏id，直接展示开屏
        if(null != csjSplashId && csjSplashId.length() > 0 && CommonApp.getApp().getLaunchTimeCnt() >= 3) {
            // 直接展示splash
            Intent intent = new Intent(mActivity, CSJSplashActivity.class);
            mActivity.startActivity(intent);
        }
        ((TapTapApp) (CommonApp.getApp())).onColdSplashStarted();
    }
}
