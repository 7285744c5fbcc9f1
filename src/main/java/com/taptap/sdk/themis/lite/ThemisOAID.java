package com.taptap.sdk.themis.lite;

import android.content.Context;

/**
 * The OAID comes from the device maker's service, which a device has and this build does not
 * reach: the id found is empty. It is kept for {@link OaidWaitTask}, which is woken once the
 * fetch ends.
 */
final class ThemisOAID {
    private ThemisOAID() {
    }

    static String fetchOaid(Context context, boolean useOaid, boolean useGaid) {
        String id = "";
        if (context != null && (useOaid || useGaid)) {
            context.getSharedPreferences(ObfuscatedStringResolver.resolve(""), Context.MODE_PRIVATE).edit()
                    .putString(ObfuscatedStringResolver.resolve(""), id).apply();
        }
        synchronized (ThemisLite.lock) {
            ThemisLite.lock.notifyAll();
        }
        return id;
    }

    /** Null when a service answered with nothing usable yet, worth asking again later. */
    static boolean shouldRetry(String oaid) {
        return oaid == null;
    }
}
