/*
 * Holds the SDK-wide application context and options and runs the one-time start-up sequence.
 * initialize validates the client credentials, sets up logging and the OAID certificate, and
 * initializes the shared kit, the event logger and the gatekeeper. It then applies the cached
 * gatekeeper switches to automatic events and the heartbeat service, and starts a server query
 * whose callback applies them again. Finally it tracks a device login and flushes events before
 * marking itself initialized; the getters and validate helpers throw until the state they read
 * exists.
 */
package com.taptap.sdk.core.internal

import android.content.Context
import androidx.annotation.Keep
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.core.internal.event.TapEventLogger
import com.taptap.sdk.core.internal.event.TapPredefinedEvents
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.exception.TapSdkException
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.service.TapTapServices
import java.util.concurrent.atomic.AtomicBoolean

internal object TapTapSdkInner {

    private const val TAG = "TapTapSdkInner"

    private lateinit var applicationContext: Context

    internal lateinit var sdkOptions: TapTapSdkOptions

    private val initialized = AtomicBoolean(false)

    @JvmStatic
    fun getApplicationContext(): Context {
        if (!::applicationContext.isInitialized) {
            throw TapSdkNotInitializedException("The SDK has not been initialized, make sure to call TapTapSdk.Init() first.")
        }
        return applicationContext
    }

    @JvmStatic
    fun getSdkOptions(): TapTapSdkOptions {
        if (!::sdkOptions.isInitialized) {
            throw TapSdkNotInitializedException("The SDK has not been initialized, make sure to call TapTapSdk.Init() first.")
        }
        return sdkOptions
    }

    @JvmStatic
    @Synchronized
    fun initialize(
        applicationContext: Context,
        sdkOptions: TapTapSdkOptions,
        vararg options: ITapTapOptionsInternal
    ) {
        if (initialized.get()) {
            return
        }
        TapLogger.logi(
            "TapTapSdk",
            "initialize start\n" +
                    "TapTapSdkOptions = $sdkOptions}"
        )
        // Stores the application-level context so no Activity is retained. Context and options are
        // assigned before the credential checks, so the getters above succeed even when those
        // checks then throw.
        TapTapSdkInner.applicationContext = applicationContext.applicationContext
        this.sdkOptions = sdkOptions
        if (sdkOptions.clientId.isEmpty()) {
            throw TapSdkException("A valid TapTap clientId must be not null or empty in init")
        }
        if (sdkOptions.clientToken.isEmpty()) {
            throw TapSdkException("A valid TapTap clientToken must be not null or empty in init")
        }
        TapLogger.enableLog = sdkOptions.enableLog
        TapIdentifierUtil.setOAIDCertString(sdkOptions.oaidCert)
        val baseOptions = TapTapSdkBaseOptions(
            clientId = sdkOptions.clientId,
            clientToken = sdkOptions.clientToken,
            regionType = sdkOptions.region,
            preferredLanguage = sdkOptions.preferredLanguage.language
        )
        TapTapKit.initializeClient(applicationContext, baseOptions, *options)
        // The event logger and gatekeeper must be initialized before the gatekeeper values are
        // read below, since those reads depend on the cache loaded here.
        TapEventLogger.initialize(TapTapSdkInner.applicationContext)
        TapGatekeeperManager.initialize(TapTapSdkInner.applicationContext)
        // Cached or default switches take effect immediately, before the asynchronous query
        // returns.
        TapEventLogger.autoEventEnable = TapGatekeeperManager.isAutoEventEnable()
        // The heartbeat module is looked up by name; when it is not registered, find returns null
        // and the call is skipped.
        TapTapServices.find("TapTapHeartbeat")?.execute(
            TapTapSdkInner.applicationContext,
            "enable",
            mapOf(
                "enable" to TapGatekeeperManager.isHeartbeatEnable()
            )
        )
        // Re-applies both switches once a server result or an invalid_client reset has been
        // stored; this can run after initialize has returned.
        TapGatekeeperManager.queryGatekeeper {
            TapEventLogger.autoEventEnable = TapGatekeeperManager.isAutoEventEnable()
            TapTapServices.find("TapTapHeartbeat")?.execute(
                TapTapSdkInner.applicationContext,
                "enable",
                mapOf(
                    "enable" to TapGatekeeperManager.isHeartbeatEnable()
                )
            )
        }
        TapPredefinedEvents.trackDeviceLogin(sdkOptions.properties)
        TapEventLogger.flush()
        // Set last, so isInitialized reports false while start-up is in progress and after any
        // failed step.
        initialized.set(true)
        TapLogger.logw(msg = "TapTapSdk Initialize Success")
    }

    @Keep
    @JvmStatic
    fun isInitialized(): Boolean {
        return initialized.get()
    }

    internal fun validateInitialized() {
        if (!isInitialized()) {
            throw TapSdkNotInitializedException("The TapTapSdk has not been initialized successfully, Please call TapTapSdk.init to initialize and then call")
        }
    }

    /**
     * Requires that a user has been set on the event logger; null and empty ids both throw.
     */
    internal fun validateUserId() {
        val userId = TapEventLogger.userId
        if (userId.isNullOrEmpty()) {
            throw TapSdkException("TapTapEvent setUser method not called, please call setUser method first")
        }
    }

}
