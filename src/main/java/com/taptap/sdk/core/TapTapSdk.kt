package com.taptap.sdk.core

import android.content.Context
import androidx.annotation.Keep
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.internal.TapLogger

@Keep
object TapTapSdk {

    /** Starts the SDK and the modules that [options] configure; invalid options are logged and refused. */
    @JvmStatic
    fun init(context: Context, sdkOptions: TapTapSdkOptions, vararg options: ITapTapOptionsInternal) {
        try {
            TapTapSdkInner.initialize(context, sdkOptions, *options)
        } catch (e: Exception) {
            TapLogger.loge("TapTapSdk", "init failed", e)
        }
    }
}
