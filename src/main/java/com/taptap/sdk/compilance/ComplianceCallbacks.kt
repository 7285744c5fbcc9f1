package com.taptap.sdk.compilance

import com.taptap.sdk.compilance.bean.IdentityVerifyState

/** The answers of the TapTap authorisation (fast real-name through the player's TapTap account). */
interface TapAuthorizationCallback {
    fun onSuccess(identifyState: IdentityVerifyState)

    fun onCancel()

    fun onFail(throwable: Throwable)

    fun goToRealNameManual()

    fun goToUnderReview()
}

/** What the TapTap authorisation dialog tells the startup. */
interface ComplianceAuthorizationCallback {
    fun goToRealNameManual(type: Boolean)

    fun goToUnderReview()

    fun onCancel()

    fun onCloseRealName()

    fun onRealNameSuccess(identifyState: IdentityVerifyState)
}

/** What the manual real-name dialog tells the startup. */
interface RealNameVerifyCallback {
    fun onCloseRealName()

    fun onRealNameResult(result: IdentityVerifyState)
}

/** The reminder dialog's buttons that go back to the startup. */
interface HealthReminderCallback {
    fun checkPending()

    fun enterGame()
}
