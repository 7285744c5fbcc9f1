/*
 * Runs TapTap authorization for real-name verification. It shows a loading indicator, then
 * TapLoginModel fetches a TapTap identity token. On success the token is exchanged through
 * IdentityVerifyApi, and TapAuthorizationUploadCallback routes the answer. Cancel and failure both
 * dismiss the loading indicator and show a toast. Cancel then calls onCancel, and failure sends
 * the caller to manual real-name entry.
 */
package com.taptap.sdk.compilance.api

import android.app.Activity

import com.taptap.sdk.compilance.TapAuthorizationCallback
import com.taptap.sdk.compilance.model.TapLoginModel
import com.taptap.sdk.compilance.widget.ComplianceUIHelper
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken

/**
 * 用户信息的API
 */
object TapAuthorizationApi {

    private fun uploadTapAuthorizationInfo(token: AccessToken, callback: TapAuthorizationCallback) {
        IdentityVerifyApi.getTokenWithTapToken(
            token,
            TapAuthorizationUploadCallback(callback)
        )
    }

    /**
     * 检查autherization的回调从TapTap
     * @param callback TapAuthorizationCallback
     */
    fun checkAuthorizationFromTapTap(activity: Activity, callback: TapAuthorizationCallback) {
        try {
            ComplianceUIHelper.showLoading(activity)
            TapLoginModel.INSTANCE.getTapIdentifyToken(
                activity,
                object : TapTapCallback<AccessToken> {
                    override fun onSuccess(result: AccessToken) {
                        // Loading stays visible here. TapAuthorizationUploadCallback dismisses it
                        // once the upload answers.
                        uploadTapAuthorizationInfo(result, callback)
                    }

                    override fun onCancel() {
                        ComplianceUIHelper.dismissLoading()
                        ComplianceUIHelper.showToast(activity, "授权取消")
                        callback.onCancel()
                    }

                    override fun onFail(exception: TapTapException) {
                        ComplianceUIHelper.dismissLoading()
                        ComplianceUIHelper.showToast(activity, "授权失败")
                        callback.goToRealNameManual()
                    }
                }
            )
        } catch (ex: Throwable) {
            // Anything thrown while starting the flow falls back to manual real-name entry, after
            // dismissing the loading indicator shown just before.
            ex.printStackTrace()
            ComplianceUIHelper.dismissLoading()
            callback.goToRealNameManual()
        }
    }
}
