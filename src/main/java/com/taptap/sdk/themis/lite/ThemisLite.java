package com.taptap.sdk.themis.lite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Themis lite: gathers the device's one-id data for the gid query. {@link #InitThemis} starts the
 * OAID fetch and, on another thread, waits for it (at most the timeout) before answering the
 * callback with the OAID and {@link #getOneIdData()}.
 */
public final class ThemisLite {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static final Object lock = new Object();

    private static String host = "";
    private static String adid = "";
    private static String gid = "";

    private ThemisLite() {
    }

    public static void InitThemis(String host, ThemisLiteCallback callback, long timeout, String adid, String gid,
                                  boolean isCN, boolean isIO) {
        ThemisLite.host = host;
        ThemisLite.adid = adid;
        ThemisLite.gid = gid;
        new Thread(new OaidWaitTask(timeout, callback), "ThemisOaidWait").start();
        new OaidFetchThread(isCN, isIO).start();
    }

    /** {"data": "<the device's one-id fields as JSON text>"}, or "" when they cannot be gathered. */
    @SuppressLint("HardwareIds")
    public static String getOneIdData() {
        try {
            JSONObject device = new JSONObject()
                    .put("host", host)
                    .put("adid", adid)
                    .put("gid", gid)
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("manufacturer", String.valueOf(ManufacturerUtil.GetManufacturer()))
                    .put("android_id", appContext == null ? "" : String.valueOf(
                            Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID)));
            return new JSONObject().put("data", device.toString()).toString();
        } catch (JSONException e) {
            LogUtil.info(ObfuscatedStringResolver.resolve("") + e);
            return "";
        }
    }
}
