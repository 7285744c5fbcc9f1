/*
 * Handles the identity-verification result of a bind. On success it stores a new UserInfo built
 * from the result's ageLimit and accessToken plus the current userId, then passes the caller's
 * callback to checkPlayable. On failure the exception goes straight to the caller.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.UserInfo
import com.taptap.sdk.compilance.internal.TapComplianceInternal.checkPlayable
import com.taptap.sdk.compilance.internal.TapComplianceInternal.userId
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

class BindUserCallback(private val bindCallback: TapTapCallback<Any?>?) :
    TapTapCallback<IdentityVerifyState> {
    override fun onSuccess(result: IdentityVerifyState) {
        val userInfo = UserInfo(
            ageLimit = result.ageLimit,
            userId = userId,
            accessToken = result.accessToken,
        )
        // 更新user info
        UserModel.INSTANCE.updateCurrentUserInfo(userInfo)
        // This method never completes bindCallback itself; checkPlayable receives it and decides
        // the outcome.
        checkPlayable(bindCallback)
    }

    override fun onFail(exception: TapTapException) {
        bindCallback?.onFail(exception)
    }
}
