/*
 * Wraps a payment check. The result or failure is always forwarded to the optional caller
 * callback. When the result's status is false, a reminder dialog with code 1005 also shows the
 * result's title and description.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity

import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.internal.TapComplianceInternal.showReminderDialog
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

class CheckPaymentCallback(
    private val callback: TapTapCallback<CheckPaymentResult>?,
    private val activity: Activity,
) : TapTapCallback<CheckPaymentResult> {
    override fun onSuccess(result: CheckPaymentResult) {
        callback?.onSuccess(result)
        // The caller is told first, so it gets the result even when the dialog follows.
        if (!result.status) {
            showReminderDialog(
                code = 1005,
                title = result.title,
                msg = result.description,
                positiveButtonText = activity.getString(R.string.compliance_return_game),
            )
        }
    }

    override fun onFail(exception: TapTapException) {
        callback?.onFail(exception)
    }
}
