/*
 * Routes an identity verification outcome into TapComplianceInternal for the held activity. A
 * state goes to handleVerifyResult, and any failure goes to handleVerifyError with the exception
 * discarded. Cancel only runs the interface default.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity

import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class VerifyWithTapTokenCallback(private val activity: Activity) :
    TapTapCallback<IdentityVerifyState> {
    override fun onSuccess(result: IdentityVerifyState) {
        TapComplianceInternal.handleVerifyResult(activity, result)
    }

    override fun onCancel() {
        super.onCancel()
    }

    override fun onFail(exception: TapTapException) {
        TapComplianceInternal.handleVerifyError(activity)
    }
}
