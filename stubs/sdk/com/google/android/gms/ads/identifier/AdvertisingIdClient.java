package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' advertising-id client. The device here has no Play services
 * unless {@link #deviceGaid} says what advertising id it would answer.
 */
public final class AdvertisingIdClient {
    /** The advertising id that this device's Play services give; null for a device without them. */
    public static volatile String deviceGaid;

    private AdvertisingIdClient() {
    }

    /** The device's advertising id; fails as a device without Play services does. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String id = deviceGaid;
        if (id == null) {
            throw new IOException("Google Play services are not available");
        }
        return new Info(id);
    }

    /** The advertising id that Play services answered. */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
