/*
 * Passes payment submission results on to an optional wrapped callback; when it is null,
 * everything is dropped. A cancel is not forwarded, so only the interface's default onCancel runs.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

import com.taptap.sdk.compilance.bean.PaymentSubmitResult

internal class SubmitPaymentCallback(
    private val callback: TapTapCallback<PaymentSubmitResult>?,
) : TapTapCallback<PaymentSubmitResult> {
    override fun onSuccess(result: PaymentSubmitResult) {
        callback?.onSuccess(result)
    }

    override fun onCancel() {
        super.onCancel()
    }

    override fun onFail(exception: TapTapException) {
        callback?.onFail(exception)
    }
}
