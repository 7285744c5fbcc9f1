/*
 * Sends core-module log events to an openlog service obtained through TapTapServices. Callers pass
 * a lambda that builds the payload. If building it throws, the error is logged and an empty map is
 * sent instead. When no openlog service is found, both report calls do nothing.
 */
package com.taptap.sdk.core.internal.uitl

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.TapTapServices

internal object TapOpenlogHelper {
    private const val TAG = "TapOpenlogHelper-core"
    /**
     * Resolved on first use and then kept, including a null result, so a missing service is not
     * searched for again.
     */
    private val openlog: ITapOpenlog? by lazy {
        val option = mapOf(
            "project" to "TapSDKCore",
            "projectVersion" to "4.3.10"
        )
        TapTapServices.find(TapTapServices.SERVICE_OPENLOG)
            ?.execute(TapTapKit.context, "obtainOpenlog", option) as? ITapOpenlog
    }

    fun reportBusinessLog(action: String, dataBuilder: () -> Map<String, String>) {
        val data = try {
            dataBuilder.invoke()
        } catch (e: Exception) {
            TapLogger.logd(TAG, e)
            hashMapOf()
        }
        openlog?.reportBusinessLog(action, data)
    }

    fun reportTechnicalLog(action: String, dataBuilder: (() -> Map<String, String>)? = null) {
        val data = try {
            dataBuilder?.invoke() ?: emptyMap()
        } catch (e: Exception) {
            TapLogger.logd(TAG, e)
            hashMapOf()
        }
        openlog?.reportTechnicalLog(action, data)
    }

}
