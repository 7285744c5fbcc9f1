/*
 * Shows one splash ad on an otherwise empty screen and closes when the ad is done. onCreate sets
 * an empty FrameLayout as the content, builds a slot for the splash_id code and asks a loader from
 * TTAdMgr for the ad, with a timeout. A load or render failure finishes the activity at once. A
 * rendered ad gets a close listener, its view goes into the container, and the close finishes the
 * activity.
 */
package cn.selmeza.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import cn.selmeza.flavors.R;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

/** The splash ad of a cold start: loads the ad of splash_id, shows it, closes on skip, end or error. */
public class CSJSplashActivity extends Activity {
    /**
     * The load's timeout in milliseconds: 3500 gives the SDK three and a half seconds.
     */
    private static final int LOAD_TIMEOUT_MILLIS = 3500;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        AdSlot slot = new AdSlot.Builder().setCodeId(getString(R.string.splash_id)).build();
        TTAdMgr.getNative(getApplicationContext()).loadSplashAd(slot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                Log.d("hf2017-ads", "开屏广告加载成功");
            }

            @Override
            public void onSplashLoadFail(int code, String message) {
                Log.d("hf2017-ads", "开屏广告加载失败 " + code + " " + message);
                // With no ad there is nothing to wait for, so the activity closes at once.
                finish();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // The listener is set before the view is shown. Only the close callback ends the
                // activity, and closeType is only logged.
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd shown) {
                        Log.d("hf2017-ads", "开屏广告展示");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd clicked) {
                        Log.d("hf2017-ads", "开屏广告点击");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd closed, int closeType) {
                        Log.d("hf2017-ads", "开屏广告关闭 " + closeType);
                        finish();
                    }
                });
                // Clearing first keeps a single ad view even if render success is reported again.
                container.removeAllViews();
                container.addView(ad.getSplashView());
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, int code, String message) {
                // Closes the same way as a load failure, but the code and message are not logged.
                finish();
            }
        }, LOAD_TIMEOUT_MILLIS);
    }
}
