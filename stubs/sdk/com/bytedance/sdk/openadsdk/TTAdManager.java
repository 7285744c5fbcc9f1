/*
 * Every load here is answered by a task posted to the main thread with an ad built on the spot,
 * where the ad SDK requests ads over the network; a null or empty unit id gets error 40006.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

/** Stand-in for the ad SDK's manager: its loader answers every load with a placeholder ad. */
public final class TTAdManager {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public TTAdNative createAdNative(Context context) {
        return new Loader(context);
    }

    /** A placeholder ad: one solid block with a word on it. */
    private static View placeholder(Context context, String word, int color) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        return view;
    }

    private static boolean missing(AdSlot slot) {
        return slot.getCodeId() == null || slot.getCodeId().isEmpty();
    }

    private static final class Loader implements TTAdNative {
        private final Context context;

        Loader(Context context) {
            this.context = context;
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
            main.post(() -> {
                if (missing(slot)) {
                    listener.onError(40006, "no ad unit id");
                    return;
                }
                RewardVideo ad = new RewardVideo();
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            });
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            main.post(() -> {
                if (missing(slot)) listener.onError(40006, "no ad unit id");
                else listener.onNativeExpressAdLoad(Collections.singletonList(new Banner(context)));
            });
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
            main.post(() -> {
                if (missing(slot)) {
                    listener.onError(40006, "no ad unit id");
                    return;
                }
                FullScreenVideo ad = new FullScreenVideo();
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            });
        }

        @Override
        public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeoutMillis) {
            // The timeout is ignored here; the ad SDK gives up on a splash load that outlasts it.
            main.post(() -> {
                if (missing(slot)) {
                    listener.onSplashLoadFail(40006, "no ad unit id");
                    return;
                }
                Splash ad = new Splash(context);
                listener.onSplashLoadSuccess(ad);
                listener.onSplashRenderSuccess(ad);
            });
        }
    }

    private static final class RewardVideo implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            // No video plays and the activity is unused: the viewing's callbacks all fire in one
            // posted task, in the order TTAdSdk.player picks.
            main.post(() -> {
                listener.onAdShow();
                if (TTAdSdk.player.clicksAds) listener.onAdVideoBarClick();
                if (TTAdSdk.player.watchesRewardToEnd) {
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, 1, "reward", 0, "");
                    listener.onRewardArrived(true, 0, new Bundle());
                } else {
                    listener.onSkippedVideo();
                }
                listener.onAdClose();
            });
        }
    }

    private static final class FullScreenVideo implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            main.post(() -> {
                listener.onAdShow();
                if (TTAdSdk.player.clicksAds) listener.onAdVideoBarClick();
                listener.onVideoComplete();
                listener.onAdClose();
            });
        }
    }

    private static final class Banner implements TTNativeExpressAd {
        private final View view;
        private ExpressAdInteractionListener listener;
        private TTAdDislike.DislikeInteractionCallback dislike;

        Banner(Context context) {
            view = placeholder(context, "广告", Color.rgb(0, 121, 107));
            view.setOnClickListener(v -> listener.onAdClicked(v, 1));
            view.setOnLongClickListener(v -> {
                dislike.onShow();
                dislike.onSelected(0, "不感兴趣", false);
                return true;
            });
        }

        @Override
        public void setSlideIntervalTime(int intervalMillis) {
        }

        @Override
        public View getExpressAdView() {
            return view;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            dislike = callback;
        }

        @Override
        public void render() {
            // A fixed 320 by 90 size is reported here, not a measured one.
            main.post(() -> {
                listener.onRenderSuccess(view, 320, 90);
                listener.onAdShow(view, 1);
            });
        }

        @Override
        public void destroy() {
        }
    }

    private static final class Splash implements CSJSplashAd {
        private final View view;
        private SplashAdListener listener;

        Splash(Context context) {
            view = placeholder(context, "开屏广告 · 跳过", Color.rgb(21, 101, 192));
            // Any tap counts as the skip button, close type 1, and onSplashAdClick is never
            // called, unlike the ad SDK's splash.
            view.setOnClickListener(v -> listener.onSplashAdClose(this, 1));
        }

        @Override
        public View getSplashView() {
            return view;
        }

        /** Shown at once; ends by itself after its count-down unless the player skips it first. */
        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            this.listener = listener;
            main.post(() -> listener.onSplashAdShow(this));
            main.postDelayed(() -> listener.onSplashAdClose(this, 2), 3000);
        }
    }
}
