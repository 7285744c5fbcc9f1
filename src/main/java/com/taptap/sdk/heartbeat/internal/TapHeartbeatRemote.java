package com.taptap.sdk.heartbeat.internal;

import androidx.annotation.Keep;

/**
 * 调用 C++ 方法
 */
@Keep
public final class TapHeartbeatRemote {

    /**
     * Holds no state. Every method is native, so calling one before the native library has loaded
     * throws UnsatisfiedLinkError; TapHeartbeatSdk guards each call with isInitialized.
     */
    public static final TapHeartbeatRemote INSTANCE = new TapHeartbeatRemote();

    private TapHeartbeatRemote() {
        // nothing
    }

    /**
     * 内部切到前台
     */
    public final native void onForeground();

    /**
     * 内部切到后台
     */
    public final native void onBackground();

    /**
     * 内部启动心跳
     *
     * @param heartbeatParamJSONString 心跳参数 - json 格式字符串
     * @return 0-启动成功
     */
    public final native int onAppStarted(String heartbeatParamJSONString);

    /**
     * 内部停止心跳
     */
    public final native void onAppStopped();

    /**
     * 设置登录信息
     *
     * @param loginParamJSONString 一般格式 {"open_id":""}
     */
    public final native void onLogin(String loginParamJSONString);

    /**
     * 退出登录
     */
    public final native void onLogout();

    /***
     * 设置动态参数
     * @param config_json 一般格式 {"common":{"sdk_locale":""}}
     */
    public final native void updateConfig(String config_json);

    /**
     * 更新心跳参数
     *
     * @param extraParamsJSONString 一般格式 {"gid":""}
     */
    public final native void setExtraParams(String extraParamsJSONString);
}
