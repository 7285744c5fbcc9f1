package com.taptap.sdk.kit.internal

import android.app.Application
import android.content.Context
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.service.TapTapServices
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The kit's shared state: the application context, the client's id, token and region.
 */
object TapTapKit {

    lateinit var context: Context
        private set

    var clientId: String = ""

    var clientToken: String = ""

    var regionType: Int = 0

    /** True only on the SDK makers' own test environment; no caller switches it on. */
    var isRND: Boolean = false
        internal set

    /** Work that outlives any screen: failures of one job do not cancel the others. */
    val tapApplicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun startInitialize(context: Context) {
        this.context = context.applicationContext ?: context
        (this.context as? Application)?.let { TapActivityLifecycleTracker.init(it) }
    }

    fun initializeClient(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        vararg options: ITapTapOptionsInternal
    ) {
        TapTapKitInternal.INSTANCE.init(context, baseOptions, *options)
        TapTapServices.initializeServices(context, baseOptions, *options)
        TapIdentifierUtil.fetchAdvertisingIds(context.applicationContext)
    }
}
