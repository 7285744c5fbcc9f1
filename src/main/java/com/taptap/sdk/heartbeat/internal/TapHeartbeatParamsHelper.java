/*
 * Builds the JSON object that is handed, as a string, to the native heartbeat start call.
 * getHeartbeatParams writes top-level settings: region and client credentials read back from
 * TapHeartbeatSdk's stored values, fixed log and platform values, the runtime environment, a data
 * directory and a UA string. It then nests a fresh snapshot of app and device values from
 * getCommonParams under the common key. Because the credentials and region are read at call time,
 * the SDK must store them before calling this. Building also creates the data directory on disk as
 * a side effect. Any JSONException from put is passed to the caller.
 */
package com.taptap.sdk.heartbeat.internal;

import android.content.Context;

import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil;
import com.taptap.sdk.kit.internal.utils.DeviceUtils;
import com.taptap.sdk.kit.internal.utils.NetworkUtil;
import com.taptap.sdk.kit.internal.utils.PlatformXUA;
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil;

import java.io.File;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳参数
 */
public final class TapHeartbeatParamsHelper {

    /**
     * 运行环境= 沙箱
     */
    private static final String ENV_SANDBOX = "sandbox";
    /**
     * 运行环境= 本地
     */
    private static final String ENV_LOCAL = "local";
    /**
     * 运行环境= 云
     */
    private static final String ENV_CLOUD = "cloud";
    /**
     * TapTap PN（心跳协议参数）
     */
    private static final String PARAM_PN = "TapSDK";

    /**
     * sdk路径
     */
    private static final String PATH_DATA_DIR = "tapsdk";
    private static final String TAG = "TapHeartbeatParamsHelper";

    public static final TapHeartbeatParamsHelper INSTANCE = new TapHeartbeatParamsHelper();

    private TapHeartbeatParamsHelper() {
        // nothing
    }

    /**
     * @return json-每次都生成新的 common
     */
    private static JSONObject getCommonParams(Context context) throws JSONException {
        // A new object is built on every call, so values such as network type and free RAM and ROM
        // are sampled when the parameters are built, not cached.
        JSONObject jsonObject = new JSONObject();
        // pn is a fixed constant for the SDK; the app's own package name goes under a separate key
        // below.
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_PN, PARAM_PN);
        // The version code and the sizes below are turned into strings, so these numeric values
        // reach native code as JSON strings rather than numbers.
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_APP_VERSION_CODE, String.valueOf(DeviceUtils.getPackageVersionCode(context)));
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_APP_VERSION, DeviceUtils.getPackageVersion(context));
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_APP_PACKAGE_NAME, context.getPackageName());
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_INSTALL_UUID, TapIdentifierUtil.INSTANCE.getInstallUUID());
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_DEVICE_ID, TapIdentifierUtil.INSTANCE.getDeviceId(context));
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_ANDROID_ID, TapIdentifierUtil.getAndroidID(context));
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_DV, DeviceUtils.getManufacturer());
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_MD, DeviceUtils.getModel());
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_HARDWARE, DeviceUtils.getCPUHardware());
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_CPU, DeviceUtils.getCpuInfo());
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_CPU_ABIS, DeviceUtils.getCpuABIS());
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_NETWORK_TYPE, NetworkUtil.getConnectedType(context));
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_MOBILE_TYPE, NetworkUtil.getNetworkType(context));
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_OS, DeviceUtils.getPlatform());
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_SV, DeviceUtils.getOS());
        // Index 0 is written as the width and index 1 as the height, so the array must hold at
        // least two entries.
        int[] deviceSize = DeviceUtils.getDeviceSize(context);
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_WIDTH, String.valueOf(deviceSize[0]));
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_HEIGHT, String.valueOf(deviceSize[1]));
        // The default time zone's ID, for example "Asia/Shanghai", is sent rather than an offset.
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_TIMEZONE, TimeZone.getDefault().getID());
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_ROM, String.valueOf(DeviceUtils.getRemainingRomSize()));
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_RAM, String.valueOf(DeviceUtils.getRemainingRamSize(context)));
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_TOTAL_ROM, String.valueOf(DeviceUtils.getDeviceTotalRom(context)));
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON_TOTAL_RAM, String.valueOf(DeviceUtils.getDeviceTotalRam(context)));
        // Only the language code of the preferred language is sent, for example "en". The SDK's
        // language-change listener computes the same expression, so the initial value and later
        // updates match.
        jsonObject.put(
            TapHeartbeatParamConstants.PARAM_COMMON_SDK_LOCALE,
            TapLocalizeUtil.getPreferredLanguage().getLanguage()
        );
        return jsonObject;
    }

    /**
     * 初始化心跳参数
     */
    public static JSONObject getHeartbeatParams(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The region is read from the SDK singleton, so it must already hold the value from the
        // options.
        jsonObject.put(
            TapHeartbeatParamConstants.PARAM_REGION,
            TapHeartbeatSdk.INSTANCE.getRegionType()
        );
        jsonObject.put(TapHeartbeatParamConstants.PARAM_LOG_TO_CONSOLE, 0);
        jsonObject.put(TapHeartbeatParamConstants.PARAM_LOG_LEVEL, 1);
        jsonObject.put(TapHeartbeatParamConstants.PARAM_PLATFORM, "Android");
        jsonObject.put(TapHeartbeatParamConstants.PARAM_TAPSDK_VERSION, "4.3.10");
        jsonObject.put(
            TapHeartbeatParamConstants.PARAM_TAPSDK_ARTIFACT,
            PlatformXUA.getTrackSDKArtifact()
        );
        // The directory lives under the app's internal files directory. The result of mkdirs is
        // ignored, so the path is reported even if creating the directory failed.
        File file = new File(context.getFilesDir(), PATH_DATA_DIR);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        jsonObject.put(TapHeartbeatParamConstants.PARAM_DATA_DIR, file.getAbsolutePath());
        // The order of the checks matters: the sandbox test runs first, so a device reporting both
        // sandbox and cloud is labelled sandbox, and local is the fallback.
        String env;
        if (DeviceUtils.isRunInSandbox()) {
            env = ENV_SANDBOX;
        } else if (DeviceUtils.isRunInCloud()) {
            env = ENV_CLOUD;
        } else {
            env = ENV_LOCAL;
        }
        jsonObject.put(TapHeartbeatParamConstants.PARAM_ENV, env);
        jsonObject.put(TapHeartbeatParamConstants.PARAM_UA, PlatformXUA.getTrackUA());
        // The id and token are copied at build time, so calling the SDK setters later does not
        // change parameters already built.
        jsonObject.put(
            TapHeartbeatParamConstants.PARAM_CLIENT_ID,
            TapHeartbeatSdk.INSTANCE.getClientId()
        );
        jsonObject.put(
            TapHeartbeatParamConstants.PARAM_CLIENT_TOKEN,
            TapHeartbeatSdk.INSTANCE.getClientToken()
        );
        // The common object is added last, as a nested object built by the call above.
        jsonObject.put(TapHeartbeatParamConstants.PARAM_COMMON, getCommonParams(context));
        return jsonObject;
    }
}
