/*
 * Creates the game's screen, the ads manager and the script adapter, and registers the last two
 * with CommonApp. Back presses go to the ads manager together with this activity. onExitConfirm
 * shows a dialog whose exit button ends the whole game through CommonApp.
 */
package cn.selmeza.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.selmeza.common.CommonApp;
import cn.selmeza.common.CommonExitInterface;
import cn.selmeza.common.CommonJniAdapter;

/** The launcher activity: the engine's screen, its ads and the adapter the game's scripts call. */
public class MainActivity extends Activity implements CommonExitInterface {
    private AdsMgr mAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout engineView = new FrameLayout(this);
        engineView.setBackgroundColor(Color.rgb(38, 50, 56));
        setContentView(engineView);
        mAds = new AdsMgr(this);
        // This also stores the privacy flag, so the next cold start sees
        // privacyAgreedBeforeAppOnCreate as true.
        CommonApp.getApp().onMainActivityCreated(this, new CommonJniAdapter(this, mAds));
    }

    @Override
    public void onBackPressed() {
        mAds.onBackPressed(this);
    }

    @Override
    public void onExitConfirm() {
        // The cancel button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> CommonApp.getApp().exitGame())
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, a caller of CommonApp.checkAndRequestPermissions would never
        // get its answer.
        CommonApp.getApp().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
