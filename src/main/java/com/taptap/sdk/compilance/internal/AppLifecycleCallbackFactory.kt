/*
 * A singleton function object that returns a new AppLifecycleCallback on every invoke.
 */
package com.taptap.sdk.compilance.internal

internal object AppLifecycleCallbackFactory: () -> AppLifecycleCallback {
    override fun invoke(): AppLifecycleCallback {
        return AppLifecycleCallback()
    }
}
