/*
 * Fills a caller-supplied JSONObject in place with general device, app, network and identifier
 * properties for events. fillingGeneralParameter writes each key through
 * TapEventParameterKitKt.putProperty. Values come from the device, network, OS and identifier
 * utilities, and the channel and game version come from the SDK options held by TapTapSdkInner.
 * Nothing is returned; the caller keeps and uses the filled object.
 */
package com.taptap.sdk.core.internal.event;

import android.content.Context;
import android.os.Build;

import com.taptap.sdk.core.internal.TapTapSdkInner;
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil;
import com.taptap.sdk.kit.internal.utils.DeviceUtils;
import com.taptap.sdk.kit.internal.utils.NetworkUtil;
import com.taptap.sdk.kit.internal.utils.OSUtil;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class TapEventParameterKit {

    public static final TapEventParameterKit INSTANCE = new TapEventParameterKit();

    private TapEventParameterKit(){}

    public final void fillingGeneralParameter(Context context, JSONObject parameter) {
        // These checks throw at once for a null context or parameter, before any field is written.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(parameter, "parameter");
        TapEventParameterKitKt.putProperty(parameter, "os", "Android");
        TapEventParameterKitKt.putProperty(parameter, "dv", DeviceUtils.getDeviceBrand());
        TapEventParameterKitKt.putProperty(parameter, "md", DeviceUtils.getDeviceModel());
        TapEventParameterKitKt.putProperty(parameter, "install_uuid", TapIdentifierUtil.INSTANCE.getInstallUUID());
        // The array is read as width at index 0 and height at index 1, so it must hold at least
        // two entries.
        int[] deviceSize = DeviceUtils.getDeviceSize(context);
        Intrinsics.checkNotNullExpressionValue(deviceSize, "getDeviceSize(context)");
        TapEventParameterKitKt.putProperty(parameter, "width", deviceSize[0]);
        TapEventParameterKitKt.putProperty(parameter, "height", deviceSize[1]);
        TapEventParameterKitKt.putProperty(parameter, "sv", DeviceUtils.getOS());
        TapEventParameterKitKt.putProperty(parameter, "provider", DeviceUtils.getCarrier(context));
        // A configured game version takes precedence. When it is null or has length zero, the
        // installed package version read through the context is used instead, so app_version is
        // always written from one of the two.
        CharSequence gameVersion = TapTapSdkInner.INSTANCE.getSdkOptions().getGameVersion();
        if (gameVersion == null || gameVersion.length() == 0) {
            TapEventParameterKitKt.putProperty(parameter, "app_version", DeviceUtils.getPackageVersion(context));
        } else {
            TapEventParameterKitKt.putProperty(parameter, "app_version", gameVersion);
        }
        // The SDK version is a hard-coded literal rather than read at runtime.
        TapEventParameterKitKt.putProperty(parameter, "sdk_version", "4.3.10");
        TapEventParameterKitKt.putProperty(parameter, "network_type", NetworkUtil.getConnectedType(context));
        TapEventParameterKitKt.putProperty(parameter, "mobile_type", NetworkUtil.getNetworkType(context));
        TapEventParameterKitKt.putProperty(parameter, "cpu", DeviceUtils.getCPUAbi());
        TapEventParameterKitKt.putProperty(parameter, "rom", DeviceUtils.getRemainingRomSize());
        TapEventParameterKitKt.putProperty(parameter, "ram", DeviceUtils.getRemainingRamSize(context));
        TapEventParameterKitKt.putProperty(parameter, "total_rom", DeviceUtils.getDeviceTotalRom(context));
        TapEventParameterKitKt.putProperty(parameter, "total_ram", DeviceUtils.getDeviceTotalRam(context));
        TapEventParameterKitKt.putProperty(parameter, "hardWare", DeviceUtils.getCPUHardware());
        // The language code comes from the JVM default locale, for example "en" for an English
        // locale.
        TapEventParameterKitKt.putProperty(parameter, "lang_system", Locale.getDefault().getLanguage());
        TapEventParameterKitKt.putProperty(parameter, "os_type", DeviceUtils.getOSType());
        // Both the custom OS name and its version are derived from Build.BRAND alone.
        TapEventParameterKitKt.putProperty(parameter, "mos", OSUtil.getCustomOS(Build.BRAND));
        TapEventParameterKitKt.putProperty(parameter, "mosv", OSUtil.getCustomOSVersion(Build.BRAND));
        // Identifier fields follow: a unique device id, the channel from SDK options, IMEI and
        // Android ID, each stored as the utilities return it.
        TapEventParameterKitKt.putProperty(parameter, "device_id5", TapIdentifierUtil.INSTANCE.getUniqueDeviceId(context));
        TapEventParameterKitKt.putProperty(parameter, "channel", TapTapSdkInner.INSTANCE.getSdkOptions().getChannel());
        TapEventParameterKitKt.putProperty(parameter, "device_id1", DeviceUtils.getIMEI(context));
        TapEventParameterKitKt.putProperty(parameter, "android_id", TapIdentifierUtil.getAndroidID(context));
    }
}
