/*
 * Routes the verification state returned after uploading the TapTap token. "pass" goes to
 * onSuccess with the full result, "waiting" goes to the under-review screen, and any other value
 * goes to manual real-name entry. Every success and failure path dismisses the loading indicator
 * first.
 */
package com.taptap.sdk.compilance.api

import com.taptap.sdk.compilance.TapAuthorizationCallback
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.internal.logError
import com.taptap.sdk.compilance.widget.ComplianceUIHelper
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

class TapAuthorizationUploadCallback(private val callback: TapAuthorizationCallback) : TapTapCallback<IdentityVerifyState> {
    override fun onSuccess(result: IdentityVerifyState) {
        ComplianceUIHelper.dismissLoading()
        when (result.verifyState) {
            "pass" -> {
                callback.onSuccess(result)
            }

            "waiting" -> {
                callback.goToUnderReview()
            }

            else -> {
                callback.goToRealNameManual()
            }
        }
    }

    override fun onCancel() {
        // Cancel defers to the TapTapCallback default: it neither notifies the wrapped callback
        // nor dismisses loading here.
        super.onCancel()
    }

    override fun onFail(exception: TapTapException) {
        logError(exception.message, exception)
        ComplianceUIHelper.dismissLoading()
        callback.goToRealNameManual()
    }
}
