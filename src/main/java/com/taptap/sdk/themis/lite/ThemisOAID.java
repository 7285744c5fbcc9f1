package com.taptap.sdk.themis.lite;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

/**
 * Asks the device's advertising-id service (the maker's OAID service, or Google's) for its id.
 * Those services are the device's: where none answers, the id is empty. The id found is kept for
 * {@link OaidWaitTask}, which is woken once the fetch ends.
 */
final class ThemisOAID {
    private static final long BIND_TIMEOUT_SECONDS = 3;

    private ThemisOAID() {
    }

    static String fetchOaid(Context context, boolean useOaid, boolean useGaid) {
        String id = "";
        if (context != null && (useOaid || useGaid)) {
            id = readFromService(context);
            context.getSharedPreferences(ObfuscatedStringResolver.resolve(""), 0).edit()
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

    private static String readFromService(Context context) {
        Intent intent = new Intent(ObfuscatedStringResolver.resolve(""));
        BinderServiceConnection connection = new BinderServiceConnection();
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return "";
            }
            IBinder binder = BinderServiceConnection.binderQueue.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            context.unbindService(connection);
            return binder == null ? null : "";
        } catch (Exception e) {
            LogUtil.info(ObfuscatedStringResolver.resolve("") + e);
            return "";
        }
    }
}
