/*
 * Sends login events to the openlog service as business logs under the TapLogin project.
 */
package com.taptap.sdk.login.internal

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.TapTapServices

/** The login module's business logs. */
internal object LoginTracker {

    /**
     * Looked up once, on first use. If the service is absent or returns another type, this stays
     * null and every track call does nothing.
     */
    private val openlog: ITapOpenlog? by lazy {
        TapTapServices.find(TapTapServices.SERVICE_OPENLOG)?.execute(
            TapTapKit.context, "obtainOpenlog", mapOf("project" to "TapLogin", "projectVersion" to "4.3.10")
        ) as? ITapOpenlog
    }

    fun trackInit() = track("init")

    /** A login's end: "success", "cancel" or "fail". */
    fun trackResult(result: String, scopes: Array<String>) = track("login_$result", mapOf("scopes" to scopes.joinToString(",")))

    /**
     * For example, trackResult("cancel", ["a","b"]) reports action login_cancel with scopes "a,b".
     */
    private fun track(action: String, data: Map<String, String> = emptyMap()) = openlog?.reportBusinessLog(action, data)
}
