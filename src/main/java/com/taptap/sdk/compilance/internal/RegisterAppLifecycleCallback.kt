/*
 * Registers the shared appLifecycleCallback with the activity lifecycle tracker only while canPlay
 * is true; otherwise nothing happens.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.internal.TapComplianceInternal.appLifecycleCallback
import com.taptap.sdk.compilance.internal.TapComplianceInternal.canPlay
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker

internal fun registerAppLifecycleCallbackIfPlayable() {
    if (canPlay) {
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(appLifecycleCallback)
    }
}
