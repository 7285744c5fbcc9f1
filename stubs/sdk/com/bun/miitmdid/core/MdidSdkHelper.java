package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the OAID SDK, which asks the device's maker for its advertising ids. The device
 * here has no such service unless {@link #deviceOaid} says what it would answer.
 */
public final class MdidSdkHelper {
    /** The OAID that this device's service gives; null for a device without one. */
    public static volatile String deviceOaid;

    private MdidSdkHelper() {
    }

    /** Takes the app's certificate for the OAID service; this device accepts any that is given. */
    public static boolean InitCert(Context context, String cert) {
        return cert != null && !cert.isEmpty();
    }

    /** Answers the listener at once; 0 when the device supports the ids, 1008612 when not. */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        final String oaid = deviceOaid;
        listener.OnSupport(oaid != null, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return oaid != null;
            }

            @Override
            public String getOAID() {
                return isGetOAID ? oaid : null;
            }

            @Override
            public String getVAID() {
                return null;
            }

            @Override
            public String getAAID() {
                return null;
            }
        });
        return oaid != null ? 0 : 1008612;
    }
}
