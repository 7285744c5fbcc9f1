/*
 * An Application subclass that ties ad, analytics, TapTap login and anti-addiction compliance
 * setup to the game's lifecycle. Umeng and the ad SDK are initialised in onCreate when privacy was
 * already agreed, otherwise in onMainActivityCreated; that method then initialises TapTap,
 * registers the compliance callback and asks the MSA SDK for an OAID. onEnterMainGame starts
 * compliance with a user id and builds a hidden full-screen overlay, which the compliance callback
 * reveals on some result codes. The user id lives in HFLocalStorage under one key, shared by the
 * OAID handler, the random-id generator and compliance startup. On hot start a splash activity may
 * be launched.
 */
package cn.selmeza.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.selmeza.common.CommonApp;
import cn.selmeza.common.CommonJniAdapter;
import cn.selmeza.common.HFLocalStorage;
import cn.selmeza.flavors.R;
import cn.selmeza.umeng.UmengHelper;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.taptap.sdk.compilance.TapTapCompliance;
import com.taptap.sdk.compilance.TapTapComplianceCallback;
import com.taptap.sdk.compilance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapLanguage;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.Map;

public class TapTapApp extends CommonApp implements IIdentifierListener {

    /**
     * Null until setAntiAddictionTipView runs, so showAntiTip and hideAntiTip must not be reached
     * before onEnterMainGame has built the overlay.
     */
    View AntiAddictionTipView = null;
    // 当前用户是否可以游戏
    private boolean isAddictionFinished = false;
    // 是否展示了开屏
    private boolean coldSplashStarted = false;

    /**
     * Nothing in this class assigns it, so it stays null here.
     */
    String mUserOpenId = null;

    private void antiAddictionLogin() {
        // A stored id is reused, so the same player keeps one compliance identity across launches;
        // a fresh one is generated and persisted only when none exists.
        String userId = this.getStoredUserId();
        if (userId == null) {
            userId = this.randUserId();
        }
        TapTapCompliance.startup(this.mMainActivity, userId);
    }

    private void antiAddictionTapLoginOut() {
        TapTapCompliance.exit();
    }

    // 是否满足自定义条件 这里只展示了和切前后台的时长差是否大于 3s
    private boolean customCondition() {
        // For example, leaving the app 2000 ms ago gives false, and 5000 ms ago gives true.
        return System.currentTimeMillis() - getLeaveAppTime() > 3000;
    }

    private String getStoredUserId() {
        return HFLocalStorage.getItem("hf_taptap_user_id");
    }

    private void hideAntiTip() {
        this.AntiAddictionTipView.setVisibility(View.GONE);
    }

    // 初始化tap sdk
    private void initTapSdk() {
        Log.d("hf2017", "初始化TapTap TDS...");
        TapTapSdkOptions options = new TapTapSdkOptions (
                getString(R.string.client_id),
                getString(R.string.client_token),
                0);
        options.setPreferredLanguage(TapTapLanguage.ZH_HANS);
        TapTapComplianceOptions complianceOptions = new TapTapComplianceOptions(true,
                false);
        TapTapSdk.init(this.mMainActivity, options, complianceOptions);

    }

    // 登录授权
    private void loginOnly() {
        Log.d("hf2017", "开始认证登录...");
        String[] permissions = new String[] {
            "basic_info",
        };
        // The SDK reports through onSuccess with an untyped result, which is cast and forwarded to
        // onLoginSuccess; all three outcomes only log.
        TapTapLogin.loginWithScopes(this.mMainActivity, permissions, new TapTapCallback() {
            public void onLoginSuccess(TapTapAccount account) {
                Log.d("hf2017", "登录成功");
            }
            @Override
            public void onCancel() {
                Log.d("hf2017", "登录取消");
            }
            @Override
            public void onFail(TapTapException exception) {
                Log.d("hf2017", "登录失败");
            }
            @Override
            public void onSuccess(Object result) {
                onLoginSuccess((TapTapAccount) result);
            }
        });
    }

    private String randUserId() {
        // Math.floor returns a double, so the boxed value prints with a fraction; for example
        // 0.12345 gives 1234.0, making ids like "tap_<clientId>_1234.0_<millis>".
        Double rand = Math.floor(Math.random() * 10000);
        String id = "tap_" + this.getString(R.string.client_id) + "_" + rand + "_" + System.currentTimeMillis();
        // Persisting here means a later getStoredUserId returns this id, which switchUser relies
        // on.
        this.setUserId(id);
        return id;
    }

    private void removeUserId() {
        HFLocalStorage.removeItem("hf_taptap_user_id");
    }

    // view用来实现全屏遮罩
    private void setAntiAddictionTipView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) this.mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 添加全屏遮罩
        this.AntiAddictionTipView = inflater.inflate(R.layout.view_shiming_tip, null);
        this.mMainActivity.addContentView(this.AntiAddictionTipView, layoutParams);
        Button disAgreeBtn = AntiAddictionTipView.findViewById(R.id.disagree_shiming_btn);
        Button agreeBtn = AntiAddictionTipView.findViewById(R.id.agree_shiming_btn);
        disAgreeBtn.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {TapTapApp.this.exitGame();}});
        // Agreeing hides the overlay and restarts compliance with the stored or a new user id;
        // declining exits the game.
        agreeBtn.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {TapTapApp.this.hideAntiTip();TapTapApp.this.antiAddictionLogin();}});
        // Built hidden; only the compliance callback makes it visible.
        this.AntiAddictionTipView.setVisibility(View.GONE);
    }

    private void setUserId(String id) {
        HFLocalStorage.setItem("hf_taptap_user_id", id);
    }

    private void showAntiTip() {
        this.AntiAddictionTipView.setVisibility(View.VISIBLE);
    }

    // 切换账号
    private void switchUser() {
        // The new id is stored before exit and startup, so the following antiAddictionLogin picks
        // it up instead of the previous player's id.
        this.randUserId();
        this.antiAddictionTapLoginOut();
        this.antiAddictionLogin();
    }

    @Override
    public void OnSupport(boolean isSupported, IdSupplier supplier) {
        // Without a supplier there are no ids to read, and the stored user id is left as it is.
        if (supplier == null) {
            return;
        }
        String oaid = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();
        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(supplier.isSupported() ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");
        String idstr = builder.toString();
        Log.d("hf2017", "OAID详细信息 ---- " + idstr);
        if (supplier.isSupported()) {
            // An existing stored id wins, so the OAID is adopted only on a device that has no id
            // yet; a random id generated earlier is never replaced by it.
            if (oaid != null && this.getStoredUserId() == null) {
                // 利用 oaid 作为 userId
                setUserId(oaid);
            }
        }
    }

    public void initAdSdk() {
        String id = getString(R.string.app_id);
        // The app name comes from the Umeng package's generated resources, not from this module's
        // R.
        String name = getString(com.umeng.umzid.R.string.app_name);
        TTAdMgr.init(getApplicationContext(), id, name);
    }

    public void initAntiAddiction() {
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int code, Map extra) {
                Log.d("hf2017", "防沉迷错误码 ----" + code);
                String hint;
                switch(code) {
                    case 500:
                        Log.d("hf2017", "玩家登录后判断可玩游戏...");
                        isAddictionFinished = true;
                        break;
                    case 1000:
                        hint = "防沉迷的登出";
                        Log.d("hf2017", hint);
                        break;
                    case 1001:
                        Log.d("hf2017", "点击切换账号按钮");
                        switchUser();
                        break;
                    case 1030:
                        hint = "未成年玩家当前无法进行游戏";
                        Log.d("hf2017", hint);
                        break;
                    case 1050:
                        hint = "时长限制";
                        Log.d("hf2017", hint);
                        break;
                    case 1100:
                        hint = "触发应用适龄提示的年龄设置无法游戏";
                        Log.d("hf2017", hint);
                        break;
                    case 1200:
                        hint = "网络问题";
                        Log.d("hf2017", hint);
                        showAntiTip();
                        break;
                    case 9002:
                        hint = "实名过程中点击了关闭实名窗";
                        Log.d("hf2017", hint);
                        showAntiTip();
                        break;
                    default:
                        hint = "实名返回码走到default了";
                        Log.d("hf2017", hint);
                        showAntiTip();
                        break;
                }
            }
        });
    }

    public void initLoginOnly() {
        Log.d("hf2017", "初始化认证登录...");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onColdSplashStarted() {
        coldSplashStarted = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UmengHelper.preInit(getApplicationContext());
        // The flag is read from CommonApp; when it is false, the same two initialisations are
        // deferred to onMainActivityCreated, so each runs once per path.
        if (privacyAgreedBeforeAppOnCreate) {
            UmengHelper.init(getApplicationContext());
            initAdSdk();
        }
    }

    @Override
    public void onEnterMainGame() {
        antiAddictionLogin();
        // The overlay is created after startup is requested; the compliance callback that shows it
        // needs this view to exist.
        setAntiAddictionTipView();

        super.onEnterMainGame();
    }

    @Override
    public void onMainActivityCreated(Activity activity, CommonJniAdapter adapter) {
        super.onMainActivityCreated(activity, adapter);

        if (!privacyAgreedBeforeAppOnCreate) {
            // 埋点sdk初始化
            UmengHelper.init(getApplicationContext());
            // 头条广告初始化
            initAdSdk();
        }

        // TapTap初始化
        this.initTapSdk();
        this.initLoginOnly();

        this.initAntiAddiction();

        // 针对 oaid 的初始化
        MdidSdkHelper.InitSdk(getApplicationContext(), true, this);
    }

    @Override
    public void onMainActivityHotStart() {
        super.onMainActivityHotStart();
        // Only after a cold-start splash has been shown, and not when the user is returning from
        // an ad click, is a hot-start splash launched.
        if (coldSplashStarted) {
            if (isBackFromAdClick()) {
                Log.i("hf2017", "用户点了广告再回来，这时候不展示开屏广告");
            } else {
                String splashId = getString(R.string.splash_id);
                // An empty splash id in resources turns off the hot-start splash.
                if (splashId != null && splashId.length() > 0) {
                    Intent intent = new Intent(mMainActivity.getApplicationContext(), CSJHotSplashActivity.class);
                    mMainActivity.startActivity(intent);
                }
            }
        }
    }
}
