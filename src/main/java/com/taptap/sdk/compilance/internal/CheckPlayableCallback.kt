/*
 * Reads a playability check that arrives as an untyped Pair. The first element is cast to Boolean.
 * When it is true, the second is cast to CheckPlayResult and passed to handleUnlimitedAge;
 * otherwise message 500 is sent. In both cases the bind callback then succeeds with null.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.internal.TapComplianceInternal.handleUnlimitedAge
import com.taptap.sdk.compilance.internal.TapComplianceInternal.notifyMessageInternal
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

class CheckPlayableCallback(private val bindCallback: TapTapCallback<Any?>?) :
    TapTapCallback<Pair<Any, Any>> {
    override fun onSuccess(data: Pair<Any, Any>) {
        // Either cast throws ClassCastException if the pair holds other types.
        if (data.first as Boolean) {
            handleUnlimitedAge(data.second as CheckPlayResult)
        } else {
            notifyMessageInternal(500)
        }
        bindCallback?.onSuccess(null)
    }

    override fun onFail(exception: TapTapException) {
        // The caller hears of the failure before message 1200 goes out with its network-error
        // description.
        bindCallback?.onFail(exception)
        notifyMessageInternal(
            1200,
            mapOf("description" to "网络异常，请稍后重试")
        )
    }
}
