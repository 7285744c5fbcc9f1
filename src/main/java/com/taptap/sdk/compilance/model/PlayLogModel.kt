/*
 * Decides whether the current user may keep playing under anti-addiction rules, either by asking
 * the server through IdentityVerifyApi.checkPlay or by computing remaining time from the locally
 * stored time-range config. checkUserState picks the path: local configs with the time_range
 * policy are checked directly, while all others go through uploadPlayLogSync inside runAsync. That
 * server path falls back to the local check when the call fails under time_range. Both paths write
 * the remaining time back into UserModel's current user. Results are triples whose first element
 * is true for non-adult users and whose third is true only for locally computed results.
 */
package com.taptap.sdk.compilance.model

import com.taptap.sdk.compilance.api.IdentityVerifyApi
import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.bean.TimeRangeConfig
import com.taptap.sdk.compilance.bean.TipsDesc
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapTime
import java.util.Date

/** 用于上报游戏日志 */
object PlayLogModel {

    var sessionId: String = ""

    /**
     * 上传游戏日志，接口失败且策略为 time_range 时退回到本地校验。
     *
     * @param callback:
     * 若成功返回 Triple<Boolean, CheckPlayResult, Boolean>
     * 第二个元素是提示文本和需要的数据
     *
     * 若失败返回TapTapException
     */
    fun uploadPlayLogSync(
        callback: TapTapCallback<Triple<Boolean, CheckPlayResult, Boolean>>? = null,
    ): Triple<Boolean, CheckPlayResult, Boolean> {
        // This triple is never reassigned, so every path that does not throw returns it; real
        // results reach callers only through the callback.
        var defaultResult = Triple(false, CheckPlayResult(), false)
        runCatching {
            IdentityVerifyApi.checkPlay(
                object : TapTapCallback<CheckPlayResult> {
                    override fun onSuccess(result: CheckPlayResult) {
                        // Remaining time is stored before the null check, so it is updated even
                        // when no callback was given.
                        UserModel.INSTANCE.currentUser?.resetRemainTime(result.remainTime)
                        val isAdult = UserModel.INSTANCE.currentUser?.isAdult() == true

                        if (callback == null) {
                            return
                        }

                        // The third element is false on this branch because the result came from
                        // the server.
                        if (isAdult) {
                            callback.onSuccess(Triple(false, result, false))
                        } else {
                            callback.onSuccess(Triple(true, result, false))
                        }
                    }

                    override fun onFail(exception: TapTapException) {
                        val policy = UserModel.INSTANCE.currentUserAntiConfig?.antiAddiction?.policyActive
                        // 如果接口出现问题就退回到本地校验
                        if (policy == "time_range") {
                            callback?.onSuccess(checkPlayableLocally())
                        } else {
                            // 非 time_range 策略时直接回调失败
                            callback?.onFail(exception)
                        }
                    }
                }
            )
        }.onFailure {
            // This catches anything thrown while calling checkPlay itself. Outside time_range it
            // is rethrown wrapped, so it reaches the caller instead of the callback.
            it.printStackTrace()
            val policy = UserModel.INSTANCE.currentUserAntiConfig?.antiAddiction?.policyActive
            // 如果接口出现问题就退回到本地校验
            if (policy == "time_range") {
                callback?.onSuccess(checkPlayableLocally())
            } else {
                // 非 time_range 策略时直接抛出异常
                throw(RuntimeException(it))
            }
        }
        return defaultResult
    }

    /**
     * 使用本地数据进行校验
     */
    fun checkPlayableLocally(): Triple<Boolean, CheckPlayResult, Boolean> {
        val userAntiConfig = UserModel.INSTANCE.currentUserAntiConfig
        val localTimeRange: TimeRangeConfig? =
            userAntiConfig?.local?.timeRange

        val isAdult = UserModel.INSTANCE.currentUser?.isAdult() == true
        // Adults get a fixed 9999. Minors get time only on holidays, from getTimeToNightStrict
        // with the configured start and end (empty strings when absent), and 0 on any other day.
        val remainTime: Int = if (isAdult) {
            9999
        } else {
            if (TapComplianceSettings.isHoliday(Date().time)) {
                TapComplianceSettings.getTimeToNightStrict(
                    localTimeRange?.timeStart ?: "",
                    localTimeRange?.timeEnd ?: "",
                    TapTime.getCurrentTimeInMillis()
                )
            } else {
                0
            }
        }

        var tip: TipsDesc? = null
        UserModel.INSTANCE.currentUser?.resetRemainTime(remainTime)
        val checkPlayResult =
            CheckPlayResult()
        checkPlayResult.remainTime = remainTime
        // Positive time selects the allow text and zero selects the reject text, so a minor on a
        // non-holiday gets the reject tip.
        if (remainTime > 0) {
            tip = localTimeRange?.text?.allow
        } else {
            tip = localTimeRange?.text?.reject
        }

        checkPlayResult.title = tip?.title ?: ""
        // The description template is filled by getRestTime with the computed remaining time.
        checkPlayResult.description =
            TapComplianceSettings.getRestTime(
                tip?.description ?: "",
                remainTime
            )

        val user = UserModel.INSTANCE.currentUser
        // A minor on a non-holiday yields (true, result with remainTime 0, true), and an adult
        // yields (false, result with 9999, true).
        return if (user?.isAdult() == true) {
            Triple(false, checkPlayResult, true)
        } else {
            Triple(true, checkPlayResult, true)
        }
    }

    /**
     * 检查用户的防沉迷状态，本地 time_range 策略时直接本地校验，否则请求服务端
     * @param callback
     */
    fun checkUserState(callback: TapTapCallback<Pair<Boolean, CheckPlayResult>>) {
        val userAntiConfig = UserModel.INSTANCE.currentUserAntiConfig
        // Only the local model combined with the time_range policy answers synchronously inside
        // this call; every other config is handed to runAsync.
        if (userAntiConfig?.antiAddiction?.policyModel == "local"
            && userAntiConfig.antiAddiction?.policyActive == "time_range"
        ) {
            val playLog = checkPlayableLocally()
            callback.onSuccess(Pair(playLog.first, playLog.second))
        } else {
            runAsync {
                uploadPlayLogSync(object : TapTapCallback<Triple<Boolean, CheckPlayResult, Boolean>> {
                    override fun onSuccess(data: Triple<Boolean, CheckPlayResult, Boolean>) {
                        // The Pair drops the third element, so callers cannot tell server results
                        // from local fallback results.
                        callback.onSuccess(Pair(data.first, data.second))
                    }

                    override fun onFail(exception: TapTapException) {
                        callback.onFail(exception)
                    }
                })
            }
        }
    }
}
