/*
 * Passes lifecycle events on to TapComplianceInternal. Pausing or resuming an activity calls
 * hideTestEnvironmentTips or showTestEnvironmentTips with that activity. The app going to
 * background or foreground calls leaveGame or enterGame.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity
import android.content.Context

import com.taptap.sdk.compilance.internal.TapComplianceInternal.enterGame
import com.taptap.sdk.compilance.internal.TapComplianceInternal.hideTestEnvironmentTips
import com.taptap.sdk.compilance.internal.TapComplianceInternal.leaveGame
import com.taptap.sdk.compilance.internal.TapComplianceInternal.showTestEnvironmentTips
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleCallbacks

class AppLifecycleCallback: TapActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
        hideTestEnvironmentTips(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        showTestEnvironmentTips(activity)
    }

    /**
     * The Context is not used here because leaveGame and enterGame take no arguments.
     */
    override fun onBackground(context: Context) {
        leaveGame()
    }

    override fun onForeground(context: Context) {
        enterGame()
    }
}
