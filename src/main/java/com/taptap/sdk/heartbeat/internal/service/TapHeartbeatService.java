/*
 * Exposes the heartbeat module to the kit's service registry. The class is registered through
 * AutoService as an ITapAutoService, init starts the heartbeat SDK, and execute turns a string
 * method name plus a parameter map into a call on TapHeartbeatSdk.INSTANCE. TapKitService finds
 * this module by the name "TapTapHeartbeat" and sends it "login", "logout" and "setGameUserId",
 * using the same parameter keys this class reads. Parameters of the wrong type become null or are
 * dropped instead of being cast, so a badly typed map does not throw a ClassCastException here.
 */
package com.taptap.sdk.heartbeat.internal.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.service.AutoService;
import com.taptap.sdk.heartbeat.internal.TapHeartbeatSdk;
import com.taptap.sdk.kit.ITapTapOptionsInternal;
import com.taptap.sdk.kit.TapTapSdkBaseOptions;
import com.taptap.sdk.kit.internal.service.ITapAutoService;

import java.util.Map;

import org.json.JSONException;

@AutoService(ITapAutoService.class)
final public class TapHeartbeatService implements ITapAutoService {
    private static final String TAG = "TapHeartbeatService";

    /**
     * Returned by execute for each handled method except isStart, so a non-null result marks a
     * known method and null marks an unknown one.
     */
    private static final String DEFAULT_EXECUTE_RETURN = "TapHeartbeatService executed";

    private static final String METHOD_ENABLE = "enable";
    private static final String METHOD_SET_GAID = "setGaid";
    private static final String METHOD_SET_OAID = "setOaid";
    private static final String METHOD_SET_EXTRA_PARAMS = "setExtraParams";
    private static final String METHOD_IS_START = "isStart";
    private static final String METHOD_LOGIN = "login";
    private static final String METHOD_LOGOUT = "logout";
    private static final String METHOD_SET_GAME_USER_ID = "setGameUserId";
    /**
     * Must match the name TapKitService passes to TapTapServices.find, or kit-side login, logout
     * and game user id changes will not reach the heartbeat.
     */
    private final String moduleName = "TapTapHeartbeat";

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Nullable
    @Override
    public ITapTapOptionsInternal parseOptionFromString(@NonNull String optionString) {
        return null;
    }

    @Override
    public boolean init(
            @NonNull Context context,
            @NonNull TapTapSdkBaseOptions baseOptions,
            @Nullable ITapTapOptionsInternal options
    ) throws JSONException {
        // The shared default only logs the call; the real work is the next line, and init reports
        // success whenever that call does not throw.
        ITapAutoService.DefaultImpls.init(this, context, baseOptions, options);
        TapHeartbeatSdk.initializeIfNotInitialized(context, baseOptions, options);
        return true;
    }

    @Nullable
    @Override
    public Object execute(@NonNull Context context, @NonNull String methodName, @NonNull Map<String, ? extends Object> parameters) {
        ITapAutoService.DefaultImpls.execute(this, context, methodName, parameters);
        String ret = DEFAULT_EXECUTE_RETURN;
        switch (methodName) {
            case TapHeartbeatService.METHOD_ENABLE: {
                Object enableObj = parameters.get("enable");
                // A missing or non-Boolean value leaves the enabled state unchanged instead of
                // defaulting to false.
                Boolean enable = enableObj instanceof Boolean ? (Boolean) enableObj : null;
                if (enable != null) {
                    TapHeartbeatSdk.INSTANCE.enable(enable);
                }
                break;
            }
            case TapHeartbeatService.METHOD_SET_OAID: {
                Object oaid = parameters.get("oaid");
                // Unlike enable, a missing or non-String value is still forwarded, as null.
                TapHeartbeatSdk.INSTANCE.setOAID(oaid instanceof String ? (String) oaid : null);
                break;
            }
            case TapHeartbeatService.METHOD_SET_GAID: {
                Object gaid = parameters.get("gaid");
                TapHeartbeatSdk.INSTANCE.setGAID(gaid instanceof String ? (String) gaid : null);
                break;
            }
            case TapHeartbeatService.METHOD_SET_EXTRA_PARAMS:
                Object extraParamsObj = parameters.get("extraParams");
                String extraParams = extraParamsObj instanceof String ? (String) extraParamsObj : null;
                // A missing or non-String value is skipped rather than forwarded as null.
                if (extraParams != null) {
                    TapHeartbeatSdk.INSTANCE.setExtraParams(extraParams);
                }
                break;
            case TapHeartbeatService.METHOD_IS_START:
                // The only computed result: the Boolean is returned as the text "true" or "false",
                // not as a Boolean object.
                ret = String.valueOf(TapHeartbeatSdk.INSTANCE.isStart());
                break;
            case TapHeartbeatService.METHOD_LOGIN: {
                Object openId = parameters.get("openId");
                TapHeartbeatSdk.INSTANCE.login(openId instanceof String ? (String) openId : null);
                break;
            }
            case TapHeartbeatService.METHOD_LOGOUT:
                TapHeartbeatSdk.INSTANCE.logout();
                break;
            case TapHeartbeatService.METHOD_SET_GAME_USER_ID: {
                Object gameUserId = parameters.get("gameUserId");
                TapHeartbeatSdk.INSTANCE.setGameUserId(gameUserId instanceof String ? (String) gameUserId : null);
                break;
            }
            default:
                // Unknown names return null instead of the default string.
                return null;
        }
        return ret;
    }

    public static final Companion Companion = new Companion();
    public static final class Companion {}
}
