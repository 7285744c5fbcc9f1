/*
 * Finishes the real-name config fetch made at startup. Both outcomes first dismiss the loading UI.
 * Success goes on to checkUserIdentification for the activity and logs the config. Failure logs
 * the error and sends message 1200 saying the app config is invalid.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity

import com.taptap.sdk.compilance.bean.RealNameConfig
import com.taptap.sdk.compilance.internal.TapComplianceInternal.checkUserIdentification
import com.taptap.sdk.compilance.internal.TapComplianceInternal.notifyMessageInternal
import com.taptap.sdk.compilance.widget.ComplianceUIHelper
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

class StartupWithTapTapCallback(private val activity: Activity) :
    TapTapCallback<RealNameConfig?> {
    override fun onSuccess(config: RealNameConfig?) {
        ComplianceUIHelper.dismissLoading()
        // A null config still counts as success and continues to the identification check.
        checkUserIdentification(activity)
        TapLogger.logi("TapComplianceLog", "fetchRealNameConfig success: result=$config")
    }

    override fun onFail(exception: TapTapException) {
        ComplianceUIHelper.dismissLoading()
        TapLogger.loge("TapComplianceLog", "fetchRealNameConfig fail: cause ${exception.message}", exception)
        // On failure no identification check runs, so the flow stops at this message.
        notifyMessageInternal(
            1200,
            mapOf("description" to "应用配置参数无效")
        )
    }
}
