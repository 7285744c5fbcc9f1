/*
 * Keeps a registry of ITapAutoService implementations found with java.util.ServiceLoader, keyed by
 * moduleName. The init block fills the cache on first access. For names not cached, find falls
 * back to a fresh scan and caches the first match. initializeServices runs once, calling init on
 * each cached service in descending priority with the base options and the matching module option.
 * Discovery and init failures are logged, not thrown.
 */
package com.taptap.sdk.kit.internal.service

import android.content.Context
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapLogger
import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object TapTapServices {

    private const val TAG = "TapTapServices"

    const val SERVICE_LOGIN: String = "TapTapLogin"
    const val SERVICE_KIT: String = "TapTapKit"
    const val SERVICE_OPENLOG: String = "TapTapOpenlog"
    const val SERVICE_CORE: String = "TapTapCore"
    const val SERVICE_PAYMENT_CORE: String = "TapTapPaymentCore"
    const val SERVICE_PAYMENT_IAP: String = "TapTapPaymentIAP"
    const val SERVICE_PAYMENT_CHECKOUT: String = "TapTapPaymentCheckout"
    const val SERVICE_LICENSE: String = "TapTapLicense"
    const val SERVICE_MOMENT: String = "TapTapMoment"
    const val SERVICE_ACHIEVEMENT: String = "TapTapAchievement"
    const val SERVICE_COMPLIANCE: String = "TapTapCompliance"
    const val SERVICE_UPDATE: String = "TapTapUpdate"
    const val SERVICE_HEARTBEAT: String = "TapTapHeartbeat"
    const val SERVICE_GID: String = "TapTapGid"

    private val serviceCaches: ConcurrentHashMap<String, ITapAutoService> = ConcurrentHashMap()

    /**
     * Services are initialized from the highest priority down, so Kit (153) goes first and
     * unlisted modules (priority 0) go last.
     */
    @JvmField
    internal val serviceInitPriority = mapOf(
        SERVICE_KIT to 153,
        SERVICE_GID to 152,
        SERVICE_HEARTBEAT to 151,
        SERVICE_OPENLOG to 150,
        SERVICE_CORE to 149,
        SERVICE_LOGIN to 137,
    )

    fun find(moduleName: String): ITapAutoService? {
        // A name cached by the init block or an earlier find returns without a scan; names never
        // found are not cached, so every later call rescans.
        if (serviceCaches.containsKey(moduleName)) {
            return serviceCaches[moduleName]
        }
        return try {
            val providers = ServiceLoader.load(ITapAutoService::class.java)
            // The count only drives the log messages; the lookup below iterates the providers
            // again.
            val count = providers.count { it.moduleName == moduleName }
            if (count > 1) {
                TapLogger.logd(
                    TAG,
                    "The implementation of the [$moduleName] service is greater than one"
                )
            } else if (count == 0) {
                TapLogger.logd(
                    TAG,
                    "The implementation of the [$moduleName] service is 0"
                )
            }
            // With duplicates, the first provider in iteration order is returned and cached; with
            // none, null is returned.
            return providers.firstOrNull { it.moduleName == moduleName }?.also {
                serviceCaches[moduleName] = it
            }
        } catch (e: Exception) {
            TapLogger.loge(TAG, throwable = e)
            null
        }
    }


    /**
     * Initializers run in declaration order, so serviceCaches already exists here; if two
     * providers share a moduleName, the later one replaces the earlier.
     */
    init {
        try {
            TapLogger.logv(TAG, "constructor init start")
            val start = System.currentTimeMillis()
            val services = ServiceLoader.load(ITapAutoService::class.java)
            services.forEach { service ->
                TapLogger.logv(TAG, "serviceCaches put ${service.moduleName}")
                serviceCaches[service.moduleName] = service
            }
            val cost = System.currentTimeMillis() - start
            TapLogger.logv(TAG, "constructor init end , The total time is ${cost}ms")
        } catch (e: Exception) {
            TapLogger.loge(TAG, throwable = e)
        }
    }

    private val initializedServices = AtomicBoolean(false)

    /**
     * 初始化整个服务
     */
    internal fun initializeServices(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        vararg options: ITapTapOptionsInternal
    ) {
        // Only the first caller flips the flag, so later or concurrent calls return at once, even
        // if that first run failed.
        if (!initializedServices.compareAndSet(false, true)) {
            return
        }
        try {
            val all = System.currentTimeMillis()
            // Example order: Kit 153, Gid 152, Heartbeat 151, Openlog 150, Core 149, Login 137,
            // then all others at 0 in map iteration order.
            serviceCaches.values.sortedByDescending {
                serviceInitPriority[it.moduleName] ?: 0
            }.forEach { service ->
                val start = System.currentTimeMillis()
                TapLogger.logv(TAG, "TapService[${service.moduleName}][Priority=${serviceInitPriority[service.moduleName] ?: 0}] init start")
                // A module with no matching option gets null.
                val option = options.firstOrNull { it.moduleName == service.moduleName }
                val result = service.init(context, baseOptions, option)
                val cost = System.currentTimeMillis() - start
                TapLogger.logv(TAG, "TapService[${service.moduleName}] init end , The result is $result , The cost time is ${cost}ms")
            }
            val allCost = System.currentTimeMillis() - all
            TapLogger.logv(TAG, "TapServices init end , The total time is ${allCost}ms")
        } catch (e: Exception) {
            // An exception here ends the loop, so the remaining lower-priority services are not
            // initialized.
            TapLogger.loge(TAG, throwable = e)
        }
    }
}
