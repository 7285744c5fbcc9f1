/*
 * Builds the two key/value maps attached to outgoing log records. obtainGeneralProperties gathers
 * app, locale, device-hardware and identifier values plus a per-process session id.
 * obtainDynamicProperties gathers the calling SDK module's project and version, a fresh timestamp,
 * region-dependent advertising identifiers, user and device ids, free storage and memory, and
 * network state. Both read through the shared identifier, device and network utilities, and both
 * keep keys in insertion order via LinkedHashMap. The only state held here is the session id,
 * created once when the class loads.
 */
package com.taptap.sdk.openlog.internal;

import android.content.Context;

import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil;
import com.taptap.sdk.kit.internal.utils.DeviceUtils;
import com.taptap.sdk.kit.internal.utils.NetworkUtil;
import com.taptap.sdk.kit.internal.utils.PlatformXUA;
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil;
import com.taptap.sdk.openlog.internal.constants.TapOpenlogParamConstants;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import static com.taptap.sdk.openlog.internal.constants.TapOpenlogParamConstants.*;

public final class TapOpenlogParameterKit {
    public static final TapOpenlogParameterKit INSTANCE = new TapOpenlogParameterKit();

    private final static String PARAM_TAPSDK_PROJECT = "TapSDKCore";
    private final static String PARAM_PN = "TapSDK";
    /**
     * Generated once per class load, so every map from obtainGeneralProperties in the same process
     * carries the same p_session_id.
     */
    private static final String sessionUUID = UUID.randomUUID().toString();

    private TapOpenlogParameterKit() {
    }

    /**
     * Called with the SDK module's own project name and version; values that can change between
     * events (time, free space, network, identifiers) are read fresh on each call.
     */
    public Map<String, String> obtainDynamicProperties(Context context, String sdkProject, String sdkProjectVersion) {
        Map<String, String> logicParams = new LinkedHashMap();
        logicParams.put(TapOpenlogParamConstants.PARAM_TAPSDK_PROJECT, sdkProject);
        logicParams.put(PARAM_TAPSDK_VERSION, sdkProjectVersion);
        logicParams.put(PARAM_TAPSDK_ARTIFACT, PlatformXUA.getTrackSDKArtifact());
        logicParams.put(PARAM_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        // Region 1 adds a gaid entry and region 0 an oaid entry; any other region adds neither
        // key.
        int region = TapOpenlogInner.INSTANCE.getRegionType();
        switch (region) {
            case 1: { // 海外
                TapIdentifierUtil.GAID gaid = TapIdentifierUtil.INSTANCE.getGAID();
                // A missing GAID object and a missing advertiser value both end up as an empty
                // string rather than a null map value.
                String advertiserId = gaid == null ? null :
                        gaid.getAndroidAdvertiserIdValue();
                logicParams.put(PARAM_GAID, advertiserId != null ? advertiserId : "");
                break;
            }
            case 0: // 中国
                logicParams.put(PARAM_OAID, TapIdentifierUtil.INSTANCE.getOAID());
                break;

        }
        logicParams.put(PARAM_GAME_USER_ID, TapIdentifierUtil.INSTANCE.getGameUserId());
        String gid = TapIdentifierUtil.INSTANCE.queryGID();
        // An absent GID is stored as an empty string.
        logicParams.put(PARAM_GID, gid != null ? gid : "");

        logicParams.put(PARAM_ROM, String.valueOf(DeviceUtils.getRemainingRomSize()));
        logicParams.put(PARAM_RAM, String.valueOf(DeviceUtils.getRemainingRamSize(context)));
        logicParams.put(PARAM_OPEN_ID, TapIdentifierUtil.INSTANCE.getOpenId());
        logicParams.put(PARAM_NETWORK_TYPE, NetworkUtil.getConnectedType(context));
        logicParams.put(PARAM_MOBILE_TYPE, NetworkUtil.getNetworkType(context));
        return logicParams;
    }

    public Map<String, String> obtainGeneralProperties(Context context) {
        Map<String, String> logicParams = new LinkedHashMap();
        // content
        logicParams.put(PARAM_TIMEZONE, TimeZone.getDefault().getID());
        logicParams.put(PARAM_APP_PACKAGE_NAME, context.getPackageName());
        logicParams.put(PARAM_APP_VERSION, DeviceUtils.getPackageVersion(context));
        logicParams.put(PARAM_APP_VERSION_CODE, String.valueOf(DeviceUtils.getPackageVersionCode(context)));
        // The key must be qualified, because the unqualified PARAM_PN here resolves to this
        // class's private field, whose value "TapSDK" becomes the entry's value.
        logicParams.put(TapOpenlogParamConstants.PARAM_PN, PARAM_PN);
        logicParams.put(PARAM_TRACK_CODE, "1");
        logicParams.put(PARAM_PLATFORM, "Android");
        logicParams.put(PARAM_SDK_LOCALE, TapLocalizeUtil.getPreferredLanguage().getLanguage());
        // 设备
        logicParams.put(PARAM_DEVICE_ID, TapIdentifierUtil.INSTANCE.getDeviceId(context));
        logicParams.put(PARAM_INSTALL_UUID, TapIdentifierUtil.INSTANCE.getInstallUUID());
        logicParams.put(PARAM_ANDROID_ID, TapIdentifierUtil.getAndroidID(context));
        logicParams.put(PARAM_DV, DeviceUtils.getManufacturer());
        logicParams.put(PARAM_MD, DeviceUtils.getModel());
        logicParams.put(PARAM_CPU, DeviceUtils.getCpuInfo());
        logicParams.put(PARAM_CPU_ABIS, DeviceUtils.getCpuABIS());
        logicParams.put(PARAM_OS, DeviceUtils.getPlatform());
        logicParams.put(PARAM_SV, DeviceUtils.getOS());
        // Assumes getDeviceSize returns at least two entries, with width at index 0 and height at
        // index 1.
        int[] size = DeviceUtils.getDeviceSize(context);
        logicParams.put(PARAM_WIDTH, String.valueOf(size[0]));
        logicParams.put(PARAM_HEIGHT, String.valueOf(size[1]));
        logicParams.put(PARAM_TOTAL_ROM, String.valueOf(DeviceUtils.getDeviceTotalRom(context)));
        logicParams.put(PARAM_TOTAL_RAM, String.valueOf(DeviceUtils.getDeviceTotalRam(context)));
        logicParams.put(PARAM_HARDWARE, DeviceUtils.getCPUHardware());
        logicParams.put(PARAM_P_SESSION_ID, sessionUUID);
        return logicParams;
    }

}
