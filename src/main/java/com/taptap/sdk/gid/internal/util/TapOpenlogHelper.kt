/*
 * Looks up the openlog service once and forwards the gid module's technical logs to it; when the
 * service is absent or answers with no ITapOpenlog, each report is dropped.
 */
package com.taptap.sdk.gid.internal.util

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.TapTapServices

/** The gid module's technical logs, as "gid__<action>"; null values are sent empty. */
internal object TapOpenlogHelper {

    /**
     * The lookup runs on the first report, and its result, null included, is kept for every later
     * call.
     */
    private val openlog: ITapOpenlog? by lazy {
        TapTapServices.find(TapTapServices.SERVICE_OPENLOG)?.execute(
            TapTapKit.context, "obtainOpenlog", mapOf("project" to "TapSDKCore", "projectVersion" to "4.3.10")
        ) as? ITapOpenlog
    }

    fun reportTechnicalLog(action: String, properties: Map<String, String?> = emptyMap()) {
        openlog?.reportTechnicalLog("gid__$action", properties.mapValues { it.value ?: "" })
    }
}
