/*
 * Background thread that first sorts the device into a Manufacturer, then fetches an OAID or GAID
 * through ThemisOAID when either flag is set. It logs the result together with the thread name.
 */
package com.taptap.sdk.themis.lite;

import android.util.Log;

public final class OaidFetchThread extends Thread
{
    public final boolean useOaid;
    public final boolean useGaid;

    public OaidFetchThread(final boolean useOaid, final boolean useGaid) {
        this.useOaid = useOaid;
        this.useGaid = useGaid;
    }

    @Override
    public final void run() {
        ManufacturerUtil.InitManufacturer();
        String oaid = null;
        while (true) {
            // When shouldRetry accepts the result, the loop sleeps ten minutes (600000 ms) and
            // tries again with no limit on attempts. An interrupt also restarts the loop at once.
            // With both flags false it fetches nothing and logs null.
            if (useOaid || useGaid) {
                try {
                    oaid = ThemisOAID.fetchOaid(ThemisLite.appContext, useOaid, useGaid);
                    if (ThemisOAID.shouldRetry(oaid)) {
                        Thread.sleep(600000L);
                        continue;
                    }
                } catch (InterruptedException e) {
                    Log.d("ThemisLite", ObfuscatedStringResolver.resolve("") + e.toString());
                    continue;
                }
                break;
            }
            break;
        }
        LogUtil.debug(ObfuscatedStringResolver.resolve("") + Thread.currentThread().getName() + ObfuscatedStringResolver.resolve("") + oaid);
    }
}
