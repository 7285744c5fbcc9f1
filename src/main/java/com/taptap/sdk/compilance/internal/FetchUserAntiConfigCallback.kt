/*
 * Applies the user's anti-addiction config before letting play start. On success it fills
 * verifyState.ageLimit, sets TimingModel's heartbeat interval (120 if missing) and a new
 * 32-character PlayLogModel session id. It then either succeeds with verifyState or, if the age
 * check does not allow play, sends message 1100 and fails. A network failure sends message 1200
 * with a description, then fails.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.extensions.getRandomString
import com.taptap.sdk.compilance.internal.TapComplianceInternal.notifyMessageInternal
import com.taptap.sdk.compilance.model.PlayLogModel
import com.taptap.sdk.compilance.model.TimingModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

class FetchUserAntiConfigCallback(
    private val verifyState: IdentityVerifyState,
    private val callback: TapTapCallback<IdentityVerifyState>,
) : TapTapCallback<UserAntiConfig> {
    override fun onSuccess(result: UserAntiConfig) {
        // A missing realNameState or ageLimit counts as -1.
        (result.realNameState?.ageLimit ?: -1).let {
            // 设置年龄限制，小于等于-1时按是否成年取110或100
            verifyState.ageLimit = if (it > -1) {
                it
            } else if (result.realNameState?.isAdult == true) {
                110
            } else {
                100
            }

            // 设置请求频率
            TimingModel.timingInterval = result.antiAddiction?.policyHeartbeatInterval ?: 120
            // 设置sessionid
            PlayLogModel.sessionId = getRandomString(32)

            val ageCheckResult = result.ageCheckResult
            // A null ageCheckResult counts as not allowed. The interval and session id above are
            // set whether or not play is allowed.
            if (ageCheckResult?.allow == true) {
                // 准许游戏，进行防沉迷信息回调
                callback.onSuccess(verifyState)
            } else {
                notifyMessageInternal(1100)
                // The caller gets an exception after message 1100 has already been sent.
                callback.onFail(TapTapException("age check result: not allow"))
            }
        }
    }

    override fun onFail(exception: TapTapException) {
        notifyMessageInternal(
            1200,
            mapOf("description" to "网络异常，请稍后重试")
        )
        callback.onFail(exception)
    }
}
