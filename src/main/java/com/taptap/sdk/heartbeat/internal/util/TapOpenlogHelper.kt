/*
 * Forwards heartbeat log events to the openlog service, obtained lazily with the same project
 * options as the core helper; when no service is found, both report calls do nothing.
 */
package com.taptap.sdk.heartbeat.internal.util

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.TapTapServices

internal object TapOpenlogHelper {

    private val openlog : ITapOpenlog? by lazy {
        val option = mapOf(
            "project" to "TapSDKCore",
            "projectVersion" to "4.3.10"
        )
        TapTapServices.find(TapTapServices.SERVICE_OPENLOG)?.execute(TapTapKit.context, "obtainOpenlog", option) as? ITapOpenlog
    }

    fun reportBusinessLog(action: String, properties: Map<String, String> = emptyMap()) {
        openlog?.reportBusinessLog(action, properties)
    }
    fun reportTechnicalLog(action: String, properties: Map<String, String> = emptyMap()) {
        // Technical actions are prefixed, so "start" is sent as "heartbeat__start"; business
        // actions go out unchanged.
        openlog?.reportTechnicalLog("heartbeat__${action}", properties)
    }
}
