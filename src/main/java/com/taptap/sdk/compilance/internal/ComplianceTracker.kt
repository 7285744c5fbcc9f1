/*
 * Reports compliance events through an openlog reporter found by service lookup. Each track method
 * puts func_name and session_id, then the caller's params, into an insertion-ordered map. It
 * encodes that map to JSON and sends it as the single "args" value under a fixed action. trackInit
 * sends no params. When no reporter is available, events only reach logInfo.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.loge
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.TapTapServices
import kotlinx.serialization.encodeToString

internal object ComplianceTracker {

    /**
     * Resolved once, on the first report. A null result is kept as well, so a service registered
     * later is never picked up.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        val service = TapTapServices.find("TapTapOpenlog")
        val support = service?.execute(
            TapTapKit.context,
            "obtainOpenlog",
            mapOf("project" to "TapCompliance", "projectVersion" to "4.3.10")
        )
        // Any result that is not an ITapOpenlog leaves loggerHelper null, and reporting becomes
        // local logging only.
        return@lazy support as? ITapOpenlog
    }

    /**
     * 埋点上报接口
     */
    private fun reportBizLog(action: String, params: Map<String, String> = emptyMap()) {
        // This log line is written whether or not a reporter exists.
        logInfo("reportBizLog: action=$action, params=$params")
        loggerHelper?.reportBusinessLog(action, params)
    }

    /**
     * 上报用户初始化实名相关组件
     */
    internal fun trackInit() {
        reportBizLog("init")
    }

    /**
     * 上报用户发起API
     * @param funcName 操作的api name
     * @param sessionId 会话 ID
     * @param params 额外参数
     */
    internal fun trackStart(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap()
    ) {
        // params are added after the two fixed keys, so a params entry named func_name or
        // session_id replaces them.
        val args = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId
        ).also { it.putAll(params) }

        val json = try {
            TapJson.json.encodeToString(args)
        } catch (e: Exception) {
            loge("TapJson", throwable = e )
            null
        }
        // If encoding throws, the literal "json convert error" is sent as args, so the start event
        // is still reported.
        reportBizLog("start", mapOf("args" to (json?:"json convert error")))
    }

    /**
     * 上报用户发起的API成功
     * @param funcName 操作的api name
     * @param sessionId 会话 ID
     * @param params 额外参数
     */
    internal fun trackSuccess(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap()
    ) {
        val args = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId
        ).also { it.putAll(params) }

        val json = try {
            TapJson.json.encodeToString(args)
        } catch (e: Exception) {
            loge("TapJson", throwable = e )
            null
        }

        reportBizLog("success", mapOf("args" to (json ?: "json convert error")))
    }

    /**
     * 上报用户发起的API失败
     * @param funcName 操作的api name
     * @param sessionId 会话 ID
     * @param params 额外参数
     * @param errCode 错误码
     * @param errMessage  错误信息
     */
    internal fun trackFail(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap(),
        errCode: Int? = null,
        errMessage: String? = null
    ) {
        val args = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId
        ).also { it.putAll(params) }

        // The error fields go in after params, so they override params entries with the same keys.
        // For example, errCode 7 becomes the string "7", giving
        // {"func_name":…,"session_id":…,"error_code":"7"} in insertion order.
        errCode?.let {
            args.put("error_code", it.toString())
        }
        errMessage?.let {
            args.put("error_msg", it)
        }

        val json = try {
            TapJson.json.encodeToString(args)
        } catch (e: Exception) {
            loge("TapJson", throwable = e )
            null
        }

        reportBizLog("fail", mapOf("args" to (json ?: "json convert error")))
    }

    /**
     * 上报用户取消当前功能
     * @param funcName 操作的api name
     * @param sessionId 会话 ID
     * @param params 额外参数
     */
    internal fun trackCancel(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap(),
    ) {
        // Builds the same map and uses the same encoding fallback as trackStart, reported under
        // the action "cancel".
        val args = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId
        ).also { it.putAll(params) }

        val json = try {
            TapJson.json.encodeToString(args)
        } catch (e: Exception) {
            loge("TapJson", throwable = e )
            null
        }

        reportBizLog("cancel", mapOf("args" to (json ?: "json convert error")))
    }
}
