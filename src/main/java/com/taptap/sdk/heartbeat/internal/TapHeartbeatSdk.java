/*
 * Keeps the heartbeat state and drives the native library through TapHeartbeatRemote.
 * initializeIfNotInitialized must run first: it stores the credentials, builds the parameter JSON,
 * loads the native library and only then sets the initialized flag. Every other native-calling
 * method returns early until that flag is set. enable(true) runs start, which registers lifecycle
 * callbacks and calls onAppStarted with the stored parameters; foreground and background events
 * are forwarded and retry a failed start. enable(false) unregisters the callbacks and stops the
 * heartbeat. Login, logout and identifier setters send small JSON strings, and language changes
 * and gid results arrive through listeners registered at initialization.
 */
package com.taptap.sdk.heartbeat.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.taptap.sdk.heartbeat.internal.util.TapOpenlogHelper;
import com.taptap.sdk.kit.ITapTapOptionsInternal;
import com.taptap.sdk.kit.TapTapSdkBaseOptions;
import com.taptap.sdk.kit.internal.TapLogger;
import com.taptap.sdk.kit.internal.TapTapKit;
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil;
import com.taptap.sdk.kit.internal.service.ITapAutoService;
import com.taptap.sdk.kit.internal.service.ITapServiceCallback;
import com.taptap.sdk.kit.internal.service.TapTapServices;
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleCallbacks;
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker;
import com.taptap.sdk.kit.internal.utils.localize.ITapLanguageChangeListener;
import com.taptap.sdk.kit.internal.utils.localize.TapLanguageInternal;
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 心跳 SDK，所有调用 JNI 的方法在调用前都检测是否已初始化
 */
public final class TapHeartbeatSdk {

    private static final String TAG = "TapHeartbeatSdk";

    public static final TapHeartbeatSdk INSTANCE = new TapHeartbeatSdk();

    /**
     * 是否已经初始化
     */
    private static final AtomicBoolean isInitialized = new AtomicBoolean(false);
    /**
     * True only after onAppStarted returned 0; stop clears it so the next start calls native code
     * again.
     */
    private static final AtomicBoolean isStart = new AtomicBoolean(false);
    /**
     * 开关
     */
    private static final AtomicBoolean isEnable = new AtomicBoolean(false);

    /**
     * 当前 openId
     */
    private static String currentOpenId = null;

    /**
     * SDK 标识
     */
    private static String clientId = "";
    private static String clientToken = "";
    /**
     * Taken from the options, or set to 2 when the kit reports isRND.
     */
    private static int regionType;

    /**
     * Starts empty and is replaced once at initialization. Each start attempt, including retries
     * on foreground, sends this same snapshot as a string.
     */
    private static JSONObject heartbeatParams = new JSONObject();

    /**
     * 生命周期回调，作为心跳开始，但是 C++ 内部切换到前后台的，依赖于生命周期的调用状态来判断
     */
    private static final TapActivityLifecycleCallbacks activityLifecycleCallbacks = new TapActivityLifecycleCallbacks() {

        // The default implementation runs first. Nothing reaches native code unless the SDK is
        // both initialized and enabled.
        @Override
        public void onForeground(Context context) {
            TapActivityLifecycleCallbacks.DefaultImpls.onForeground(this, context);
            if (!isInitialized.get() || !isEnable.get()) {
                return;
            }
            //switch to foreground
            // If the earlier onAppStarted did not return 0, returning to the foreground calls it
            // again, and a 0 now marks the heartbeat started.
            if (isStart.get()) {
                TapLogger.logd(TAG, "onForeground");
            } else {
                TapLogger.logd(TAG, "onAppStarted");
                if (TapHeartbeatRemote.INSTANCE.onAppStarted(heartbeatParams.toString()) == 0) {
                    isStart.set(true);
                }
            }
            // The native foreground call is made whether or not the start attempt just above
            // succeeded.
            TapHeartbeatRemote.INSTANCE.onForeground();
        }

        // Forwarded to native code without checking isStart, only the initialized and enabled
        // flags.
        @Override
        public void onBackground(Context context) {
            TapActivityLifecycleCallbacks.DefaultImpls.onBackground(this, context);
            if (!isInitialized.get() || !isEnable.get()) {
                return;
            }
            //switch to background
            TapLogger.logd(TAG, "onBackground");
            TapHeartbeatRemote.INSTANCE.onBackground();
        }

        // The remaining activity callbacks only delegate to the default implementations.
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            TapActivityLifecycleCallbacks.DefaultImpls.onActivityCreated(this, activity, bundle);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            TapActivityLifecycleCallbacks.DefaultImpls.onActivityDestroyed(this, activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            TapActivityLifecycleCallbacks.DefaultImpls.onActivityPaused(this, activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            TapActivityLifecycleCallbacks.DefaultImpls.onActivityResumed(this, activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            TapActivityLifecycleCallbacks.DefaultImpls.onActivitySaveInstanceState(this, activity, bundle);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            TapActivityLifecycleCallbacks.DefaultImpls.onActivityStarted(this, activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            TapActivityLifecycleCallbacks.DefaultImpls.onActivityStopped(this, activity);
        }
    };

    private TapHeartbeatSdk() {
        // nothing
    }

    /**
     * Calls made before initialization are dropped, so enable must follow initialization. Passing
     * the current value is a no-op; for example, enable(true) twice runs start once, because the
     * second call returns at the equality check.
     */
    public final void enable(boolean newEnable) {
        if (!isInitialized.get()) {
            return;
        }
        if (isEnable.get() == newEnable) {
            return;
        }
        TapLogger.logd(TAG, "TapHeartbeat enable = " + newEnable);
        isEnable.set(newEnable);
        if (newEnable) {
            start();
        } else {
            stop();
        }
    }

    /**
     * 可重复初始化
     */
    public final static void initializeIfNotInitialized(Context context, TapTapSdkBaseOptions baseOptions, ITapTapOptionsInternal options) throws JSONException {
        // Once initialized, later calls return at once and new options are ignored. If the library
        // failed to load, the flag stays false, nothing is registered, and a later call repeats
        // the setup.
        if (isInitialized.get()) {
            return;
        }
        TapLogger.logd(TAG, "initialize start");
        clientId = baseOptions.getClientId();
        clientToken = baseOptions.getClientToken();
        // The RND check overrides the region from the options.
        regionType = TapTapKit.INSTANCE.isRND() ? 2 : baseOptions.getRegionType();
        // Built only after the id, token and region are stored, because the helper reads them back
        // through this class's getters.
        heartbeatParams = TapHeartbeatParamsHelper.getHeartbeatParams(context);
        String openId = TapIdentifierUtil.INSTANCE.getOpenId();
        if (openId != null) {
            currentOpenId = openId;
            // 将 openId 放到 common中
            JSONObject commonJSONObject = heartbeatParams.optJSONObject("common");
            if (commonJSONObject != null) {
                commonJSONObject.put(TapHeartbeatParamConstants.PARAM_COMMON_OPEN_ID, openId);
            }
        }
        // Logs a copy of the parameters with the token removed; see paramsForLog.
        TapLogger.logd(TAG, "init heartbeatParams =\n" + paramsForLog());
        try {
            System.loadLibrary("tapsdkcore");
            TapLogger.logd(TAG, "initialize end");
            // Set only after the library has loaded, so no native method is reached before it
            // exists.
            isInitialized.set(true);
        } catch (Throwable throwable) {
            // On failure the error is reported and the method returns, which also skips
            // registering the language listener and the gid handling below.
            TapOpenlogHelper.INSTANCE.reportTechnicalLog(
                "init_throwable",
                MapsKt.mapOf(
                    TuplesKt.to("throwable", String.valueOf(throwable.getMessage()))
                )
            );
            TapLogger.loge(TAG, "initialize failure", throwable);
            return;
        }

        // 监听语言变化
        TapLocalizeUtil.INSTANCE.registerLanguageChangeListener(new ITapLanguageChangeListener() {
            @Override
            public void onLanguageChange(boolean isAuto, TapLanguageInternal currentLanguage) throws JSONException {
                // The flag is checked each time the listener fires.
                if (!isInitialized.get()) {
                    return;
                }
                // 动态修改语言
                JSONObject jsonObject = new JSONObject();
                JSONObject commonJsonObject = new JSONObject();
                commonJsonObject.put(
                    TapHeartbeatParamConstants.PARAM_COMMON_SDK_LOCALE,
                    TapLocalizeUtil.getPreferredLanguage().getLanguage()
                );
                jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON, commonJsonObject);
                TapHeartbeatRemote.INSTANCE.updateConfig(jsonObject.toString());
            }
        });

        // 注册 gid
        ITapAutoService service = TapTapServices.INSTANCE.find(
            "TapTapGid"
        );
        if (service != null) {
            service.execute(
                TapTapKit.INSTANCE.getContext(),
                "registerCallback",
                MapsKt.mapOf(
                    TuplesKt.to(
                        "callback",
                        new ITapServiceCallback() {
                            @Override
                            public void onResult(int code, String result) {
                                // The result code is only logged; the result string is passed to
                                // setGid regardless of the code.
                                TapLogger.logd(TAG, "onResult code = " + code + ", result = " + result);
                                INSTANCE.setGid(result);
                            }
                        }
                    )
                )
            );
        }
        // The current gid is also queried directly, so setGid may be called both here and later
        // from the callback.
        String gid = TapIdentifierUtil.INSTANCE.queryGID();
        if (gid != null) {
            INSTANCE.setGid(gid);
        }
    }

    /**
     * 开启心跳
     */
    private void start() {
        // Both gates are needed: start runs from enable, and the isStart check stops a second
        // native start while one is active.
        if (!isInitialized.get()) {
            return;
        }
        if (!isEnable.get() || isStart.get()) {
            return;
        }
        // 监听前后台
        TapActivityLifecycleTracker.INSTANCE.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // 启动心跳
        if (
            TapHeartbeatRemote.INSTANCE.onAppStarted(
                heartbeatParams.toString()
            ) == 0
        ) {
            isStart.set(true);
        }
        TapLogger.logd(TAG, "start = " + isStart + " , heartbeatParams = \n" + paramsForLog());
    }

    /**
     * 关闭心跳
     */
    private void stop() {
        // The enabled flag is not checked here. Callbacks are removed first, so no foreground
        // event can restart the heartbeat during the native stop.
        if (!isInitialized.get()) {
            return;
        }
        // 取消监听前后台
        TapActivityLifecycleTracker.INSTANCE.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // 结束心跳
        TapHeartbeatRemote.INSTANCE.onAppStopped();
        isStart.set(false);
        TapLogger.logd(TAG, "stop");
    }

    /**
     * Reports false before initialization, whatever the flag holds.
     */
    public final boolean isStart() {
        if (!isInitialized.get()) {
            return false;
        }
        return isStart.get();
    }

    public final String getClientId() {
        return clientId;
    }

    /**
     * These setters change only the stored fields; parameters already built at initialization keep
     * the old values.
     */
    public final void setClientId(String clientId) {
        TapHeartbeatSdk.clientId = clientId;
    }

    public final String getClientToken() {
        return clientToken;
    }

    public final void setClientToken(String clientToken) {
        TapHeartbeatSdk.clientToken = clientToken;
    }

    public final int getRegionType() {
        return regionType;
    }

    public final void setRegionType(int regionType) {
        TapHeartbeatSdk.regionType = regionType;
    }

    /**
     * 登录
     */
    public final void login(String openId) {
        try {
            if (!isInitialized.get()) {
                return;
            }
            // A null id, an empty id, or an id equal to the current one is only
            // logged; native code is not called.
            if (openId == null || openId.length() == 0 || openId.equals(currentOpenId)) {
                TapLogger.logd(TAG, "openId 非法或者与当前一致 currentOpenId = " + currentOpenId + " , openId = " + openId);
                return;
            }
            // The id is recorded before the native call, so repeating the same id afterwards is
            // filtered by the check above.
            currentOpenId = openId;
            TapLogger.logd(TAG, "login, openId = " + openId);

            // 一般格式 {"open_id":""}
            JSONObject jsonObject = new JSONObject();
            // The payload has a single key, for example {"open_id":"abc"}.
            jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_OPEN_ID, openId);
            TapHeartbeatRemote.INSTANCE.onLogin(jsonObject.toString());
        } catch (JSONException e) {
            // put throws JSONException only for invalid input; it is rethrown unchecked and
            // unwrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * 退出登录
     */
    public final void logout() {
        // Clearing the current id lets the same open id log in again after logout.
        if (!isInitialized.get()) {
            return;
        }
        currentOpenId = null;
        TapLogger.logd(TAG, "logout");
        TapHeartbeatRemote.INSTANCE.onLogout();
    }

    /**
     * 上传参数
     *
     * @param extraParams json 格式
     */
    public final void setExtraParams(String extraParams) {
        // The string is passed through as given, with no JSON validation on this side.
        if (!isInitialized.get()) {
            return;
        }
        TapLogger.logd(TAG, "setExtraParams = " + extraParams);
        TapHeartbeatRemote.INSTANCE.setExtraParams(extraParams);
    }

    /**
     * A null OAID is sent as an empty string, so the key is still present. The setters below use
     * the same pattern.
     */
    public final void setOAID(String oaid) {
        try {
            if (!isInitialized.get()) {
                return;
            }
            TapLogger.logd(TAG, "setOAID = " + oaid);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_OAID, oaid != null ? oaid : "");
            TapHeartbeatRemote.INSTANCE.setExtraParams(jsonObject.toString());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Sends {"gaid": value}, with null mapped to "".
     */
    public final void setGAID(String gaid) {
        try {
            if (!isInitialized.get()) {
                return;
            }
            TapLogger.logd(TAG, "setGAID = " + gaid);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_GAID, gaid != null ? gaid : "");
            TapHeartbeatRemote.INSTANCE.setExtraParams(jsonObject.toString());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Sends {"game_user_id": value}, with null mapped to "".
     */
    public final void setGameUserId(String gameUserId) {
        try {
            if (!isInitialized.get()) {
                return;
            }
            TapLogger.logd(TAG, "setGameUserId = " + gameUserId);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_GAME_USER_ID, gameUserId != null ? gameUserId : "");
            TapHeartbeatRemote.INSTANCE.setExtraParams(jsonObject.toString());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Also called from the gid service callback and after the direct query at initialization.
     */
    public final void setGid(String gid) {
        try {
            if (!isInitialized.get()) {
                return;
            }
            TapLogger.logd(TAG, "setGid = " + gid);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_GID, gid != null ? gid : "");
            TapHeartbeatRemote.INSTANCE.setExtraParams(jsonObject.toString());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // 日志中不输出 client_token
    private static String paramsForLog() {
        // The parameters are copied through a string round trip so that removing the token does
        // not touch the real parameters, which still need it for native start. An empty string is
        // returned if the copy fails to parse.
        try {
            JSONObject copy = new JSONObject(heartbeatParams.toString());
            copy.remove(TapHeartbeatParamConstants.PARAM_CLIENT_TOKEN);
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    // 原样抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown as is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" so the compiler
        // sees that the method exits there.
        throw (T) thrown;
    }
}
