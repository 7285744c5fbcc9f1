/*
 * Turns the user's choices in the quick-authorization dialog into calls on TapComplianceInternal.
 * Manual verification opens the real-name dialog and records whether manual verification is
 * enabled. Under review opens the review dialog. Cancel is only tracked, and closing sends message
 * 9002. A successful real-name check marks first use of TapTap real name and binds the user with
 * the returned access token.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity

import com.taptap.sdk.compilance.ComplianceAuthorizationCallback
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.internal.TapComplianceInternal.bindUser
import com.taptap.sdk.compilance.internal.TapComplianceInternal.currentSessionId
import com.taptap.sdk.compilance.internal.TapComplianceInternal.isFirstUseTapRealName
import com.taptap.sdk.compilance.internal.TapComplianceInternal.isManuallyVerify
import com.taptap.sdk.compilance.internal.TapComplianceInternal.notifyMessageInternal
import com.taptap.sdk.compilance.internal.TapComplianceInternal.showRealNameDialog
import com.taptap.sdk.compilance.internal.TapComplianceInternal.showUnderReviewDialog

class GoTapFastAuthDialogCallback(
    private val activity: Activity,
    private val isManuallyEnable: Boolean
) : ComplianceAuthorizationCallback {
    override fun goToRealNameManual(type: Boolean) {
        showRealNameDialog(activity)
        // Set after the dialog is requested; onCancel later reads it to pick the tracked
        // identity_verify_type.
        isManuallyVerify = isManuallyEnable
    }

    override fun goToUnderReview() {
        showUnderReviewDialog(activity)
    }

    override fun onCancel() {
        // Cancelling only records tracking data and sends no compliance message.
        ComplianceTracker.trackCancel(
            funcName = "startup",
            sessionId = currentSessionId,
            mapOf(
                "identity_verify_type" to if (isManuallyVerify) "manual_verify" else "fast_verify"
            )
        )
    }

    override fun onCloseRealName() {
        notifyMessageInternal(9002)
    }

    override fun onRealNameSuccess(identifyState: IdentityVerifyState) {
        isFirstUseTapRealName = true
        // isFirstUseTapRealName is set before bindUser so the flag is already true when binding
        // runs.
        bindUser(identifyState.accessToken)
    }
}
