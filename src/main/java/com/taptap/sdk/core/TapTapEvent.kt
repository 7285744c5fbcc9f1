/*
 * Acts as the public static facade for event tracking: each method first validates SDK
 * initialization, then forwards to TapEventLogger, TapPredefinedEvents or the play-time tracker.
 * Every method catches Exception and logs it, so no Exception reaches the caller, and if
 * validateInitialized throws, nothing else runs. @JvmStatic lets Java code call the methods
 * directly on the object. The one-argument logEvent and setUserId overloads pass null properties
 * to their two-argument forms. setUserId and clearUser also keep the duration tracker, and a
 * "TapTapKit" service when one is registered, in step with the logger's user.
 */
package com.taptap.sdk.core

import androidx.annotation.Keep

import com.taptap.sdk.core.internal.TapCoreKit
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.event.TapEventLogger
import com.taptap.sdk.core.internal.event.TapEventType
import com.taptap.sdk.core.internal.event.TapPredefinedEvents
import com.taptap.sdk.core.internal.event.playgame.TapPlayGameDurationTracker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.service.TapTapServices

import org.json.JSONObject

@Keep
object TapTapEvent {
    private const val TAG = "TapEvent"

    @JvmStatic
    fun addCommon(key: String, value: Any) {
        try {
            TapTapSdkInner.validateInitialized()
            // The property is added only when both the key check and the value check return true;
            // otherwise nothing is stored and no exception is raised here.
            if (TapCoreKit.checkKey("addCommonProperty Error", key)
                && TapCoreKit.checkValue("addCommonProperty Error", key, value)
            ) {
                TapEventLogger.addCommonProperty(key, value)
            }
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun logEvent(name: String): Unit = logEvent(name, null)

    @JvmStatic
    fun setUserId(userId: String) = setUserId(userId, null)

    @JvmStatic
    fun addCommon(properties: JSONObject?) {
        try {
            TapTapSdkInner.validateInitialized()
            TapEventLogger.addCommonProperties(properties)
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun logEvent(name: String, properties: JSONObject?) {
        try {
            TapTapSdkInner.validateInitialized()
            // If assertEventName throws, control jumps to the catch and logEventInner is skipped,
            // so no event is recorded.
            TapCoreKit.assertEventName(name)
            TapEventLogger.logEventInner(TapEventType.TRACK, name, false, properties)
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun setUserId(userId: String, properties: JSONObject?) {
        try {
            TapTapSdkInner.validateInitialized()
            TapCoreKit.assertUserId(userId)
            // The logger and tracker get the new id before the login and device-update events are
            // emitted below.
            TapEventLogger.setUserId(userId)
            TapPlayGameDurationTracker.setUserId(userId)
            TapPredefinedEvents.trackUserLogin(properties)
            // Marks the device as having a user; clearUser sends no matching update.
            TapPredefinedEvents.deviceUpdate(JSONObject().apply {
                put("has_user", true)
            })
            // The service lookup may return null, in which case the notification is simply
            // skipped.
            TapTapServices.find("TapTapKit")?.execute(
                TapTapKit.context,
                "setGameUserId",
                mapOf(Pair("gameUserId", userId))
            )
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun clearAllCommonProperties() {
        try {
            TapTapSdkInner.validateInitialized()
            TapEventLogger.clearAllCommonProperties()
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun clearCommonProperties(vararg names: String) {
        try {
            TapTapSdkInner.validateInitialized()
            // The spread operator forwards the vararg array; calling with no names passes an empty
            // array.
            TapEventLogger.clearCommonProperties(*names)
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun clearUser() {
        try {
            TapTapSdkInner.validateInitialized()
            TapEventLogger.clearUser()
            // Passing null clears the tracker's user, mirroring setUserId.
            TapPlayGameDurationTracker.setUserId(null)
            TapTapServices.find("TapTapKit")?.execute(
                TapTapKit.context,
                "setGameUserId",
                mapOf(Pair("gameUserId", null))
            )
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun deviceAdd(properties: JSONObject?) {
        try {
            TapTapSdkInner.validateInitialized()
            TapPredefinedEvents.deviceAdd(properties)
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun deviceInitialize(properties: JSONObject?) {
        try {
            TapTapSdkInner.validateInitialized()
            TapPredefinedEvents.deviceInitialise(properties)
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun deviceUpdate(properties: JSONObject?) {
        try {
            TapTapSdkInner.validateInitialized()
            TapPredefinedEvents.deviceUpdate(properties)
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun getDeviceId(): String? {
        try {
            TapTapSdkInner.validateInitialized()
            return TapIdentifierUtil.getDeviceId(TapTapSdkInner.getApplicationContext())
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }

        return null
    }

    @JvmStatic
    fun logPurchasedEvent(purchasedEvent: TapTapPurchasedEvent) {
        try {
            TapTapSdkInner.validateInitialized()
            // A user id is required as well; if either validation throws, the purchase event is
            // not tracked.
            TapTapSdkInner.validateUserId()
            TapPredefinedEvents.trackPurchasedEvent(purchasedEvent)
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun registerDynamicProperties(properties: TapEventDynamicProperties?) {
        try {
            TapTapSdkInner.validateInitialized()
            // A null provider is forwarded unchanged to the logger.
            TapEventLogger.registerDynamicProperties(properties)
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun userAdd(properties: JSONObject?) {
        try {
            TapTapSdkInner.validateInitialized()
            TapPredefinedEvents.userAdd(properties)
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun userInitialize(properties: JSONObject?) {
        try {
            TapTapSdkInner.validateInitialized()
            TapPredefinedEvents.userInitialise(properties)
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    @JvmStatic
    fun userUpdate(properties: JSONObject?) {
        try {
            TapTapSdkInner.validateInitialized()
            TapPredefinedEvents.userUpdate(properties)
        } catch (e: Exception) {
            TapLogger.loge(throwable = e)
        }
    }

    /**
     * 动态内容添加 & 删改
     */
    @Keep
    interface TapEventDynamicProperties {
        /**
         * @return properties content
         */
        fun getDynamicProperties(): JSONObject?
    }

}
