/*
 * Handles the result of a token upgrade attempt during identity verification. A returned state
 * goes to TapComplianceInternal.handleVerifyResult. A failure is not reported; instead it starts
 * another verification path, chosen by whether an OAuth access token is held locally.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity

import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.model.TapLoginModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class TryUpgradeTokenCallback(private val activity: Activity) :
    TapTapCallback<IdentityVerifyState> {
    override fun onSuccess(result: IdentityVerifyState) {
        TapComplianceInternal.handleVerifyResult(activity, result)
    }

    override fun onCancel() {
        super.onCancel()
    }

    override fun onFail(exception: TapTapException) {
        // The exception is never examined. A local token leads to verifyWithTapToken; without one,
        // verification is asked of the server directly.
        if (TapLoginModel.INSTANCE.checkAccessTokenLocally(null)) {
            TapLogger.logi("TapComplianceLog", "has local oauth access token")
            TapComplianceInternal.verifyWithTapToken(activity)
        } else {
            TapLogger.logi("TapComplianceLog", "no local access token, fetch from server")
            TapComplianceInternal.verifyFromServer(activity)
        }
    }

}
