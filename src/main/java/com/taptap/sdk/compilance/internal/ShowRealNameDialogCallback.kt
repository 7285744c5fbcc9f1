/*
 * Connects the standalone real-name dialog to the compliance flow. Closing the dialog sends
 * message 9002, and a verification result binds the user with its access token.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.RealNameVerifyCallback
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.internal.TapComplianceInternal.bindUser
import com.taptap.sdk.compilance.internal.TapComplianceInternal.notifyMessageInternal

class ShowRealNameDialogCallback : RealNameVerifyCallback {
    override fun onCloseRealName() {
        notifyMessageInternal(9002)
    }

    override fun onRealNameResult(result: IdentityVerifyState) {
        bindUser(result.accessToken)
    }
}
