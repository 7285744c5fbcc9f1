/*
 * Runnable that waits up to a timeout on ThemisLite.lock, then hands the stored OAID and the OneID
 * data to a callback.
 */
package com.taptap.sdk.themis.lite;

import android.content.Context;

public final class OaidWaitTask implements Runnable
{

    public final long timeoutMillis;
    public final ThemisLiteCallback callback;

    public OaidWaitTask(long timeoutMillis, ThemisLiteCallback callback) {
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
    	synchronized(ThemisLite.lock) {
            try {
                // The wait ends on a notify or after timeoutMillis, and the callbacks run in both
                // cases with the monitor held again. A timeout of 0 waits until notified, and an
                // interrupt skips both callbacks.
                ThemisLite.lock.wait(timeoutMillis);
                LogUtil.debug(ObfuscatedStringResolver.resolve(""));
                Context context = ThemisLite.appContext;
                String tpOAID = context == null ? "" : context.getSharedPreferences(ObfuscatedStringResolver.resolve(""), Context.MODE_PRIVATE).getString(ObfuscatedStringResolver.resolve(""), "");

                callback.getThemisOAID(tpOAID);
                callback.getThemisOneIDData(ThemisLite.getOneIdData());
            } catch (InterruptedException e) {
                LogUtil.debug(ObfuscatedStringResolver.resolve("") + e.getMessage());
            }
        }
    }
}
