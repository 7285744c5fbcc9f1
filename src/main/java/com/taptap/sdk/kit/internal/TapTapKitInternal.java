/*
 * Applies the base options to the shared TapTapKit once per process, while starting its
 * initialization on every call. The atomic flag lets only the first caller that flips it from
 * false to true copy the client id, token and region. Later or concurrent calls with different
 * options leave the first values in place.
 */
package com.taptap.sdk.kit.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taptap.sdk.kit.ITapTapOptionsInternal;
import com.taptap.sdk.kit.TapTapSdkBaseOptions;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TapTapKitInternal {
    public static final TapTapKitInternal INSTANCE = new TapTapKitInternal();
    private static final String TAG = "TapTapKit";

    private static final AtomicBoolean clientInitialized = new AtomicBoolean(false);

    private TapTapKitInternal() {
    }

    public final void init(@NonNull Context context, @NonNull TapTapSdkBaseOptions baseOptions, @Nullable ITapTapOptionsInternal... options) {

        // Runs before the once-only check, so it happens on every init call.
        TapTapKit.INSTANCE.startInitialize(context);

        if (!clientInitialized.compareAndSet(false, true)) {
            return;
        }
        TapLogger.logi(TAG, "initializeClient");

        TapTapKit.INSTANCE.setClientId(baseOptions.getClientId());
        TapTapKit.INSTANCE.setClientToken(baseOptions.getClientToken());
        TapTapKit.INSTANCE.setRegionType(baseOptions.getRegionType());
    }
}
