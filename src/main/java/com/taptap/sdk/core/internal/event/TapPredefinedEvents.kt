/*
 * Builds the SDK's predefined analytics events and hands each to TapEventLogger.logEventInner with
 * an event type, an optional track name, a boolean flag and a properties object. Device and user
 * add, initialise and update calls pass the caller's properties straight through, with no name and
 * the flag false. The user variants first call validateUserId with their own method name. Track
 * calls supply a fixed name such as device_login, play_game or charge. Duration events convert
 * milliseconds to whole seconds and are dropped when that gives zero.
 */
package com.taptap.sdk.core.internal.event

import com.taptap.sdk.core.TapTapPurchasedEvent
import com.taptap.sdk.core.internal.bean.TapUserDurationBean
import org.json.JSONObject

internal object TapPredefinedEvents {

    @JvmStatic
    fun deviceAdd(userProperties: JSONObject?) {
        TapEventLogger.logEventInner(
            TapEventType.DEVICE_ADD,
            null,
            false,
            userProperties
        )
    }

    @JvmStatic
    fun deviceInitialise(userProperties: JSONObject?) {
        TapEventLogger.logEventInner(
            TapEventType.DEVICE_INITIALISE,
            null,
            false,
            userProperties
        )
    }

    @JvmStatic
    fun deviceUpdate(userProperties: JSONObject?) {
        TapEventLogger.logEventInner(
            TapEventType.DEVICE_UPDATE,
            null,
            false,
            userProperties
        )
    }

    @JvmStatic
    fun trackDeviceLogin(properties: JSONObject?) {
        // Login tracking passes true as the flag, unlike the device profile calls above.
        TapEventLogger.logEventInner(
            TapEventType.TRACK,
            "device_login",
            true,
            properties
        )
    }

    @JvmStatic
    fun trackDevicePlayGame(durationInMillis: Long) {
        // Integer division truncates: 999 ms gives 0 and nothing is logged, while 61500 ms gives
        // 61 seconds.
        val durationInSeconds = durationInMillis / 1000
        if (durationInSeconds > 0) {
            // The duration goes into a new object, so this event carries no caller-supplied
            // properties.
            val properties = JSONObject()
            properties.put("duration", durationInSeconds)
            TapEventLogger.logEventInner(
                TapEventType.TRACK,
                "device_play_game",
                true,
                properties
            )
        }
    }

    @JvmStatic
    fun trackPurchasedEvent(purchasedEvent: TapTapPurchasedEvent) {
        // The event's own properties object is used when present, and that same object goes to
        // each putProperty call and then to logEventInner; a new empty object is used only when it
        // is null.
        val properties = purchasedEvent.properties ?: JSONObject()

        putProperty(properties, "order_id", purchasedEvent.orderId)
        putProperty(properties, "product", purchasedEvent.productName)
        putProperty(properties, "amount", purchasedEvent.amount)
        putProperty(properties, "currency_type", purchasedEvent.currencyType)
        putProperty(properties, "payment", purchasedEvent.paymentMethod)

        // This purchase path passes false as the flag, while trackGoogleIAPPurchase and
        // trackPaymentPurchase send the same charge event with true.
        TapEventLogger.logEventInner(
            TapEventType.TRACK,
            "charge",
            false,
            properties
        )
    }

    @JvmStatic
    fun trackUserLogin(properties: JSONObject?) {
        TapEventLogger.logEventInner(
            TapEventType.TRACK,
            "user_login",
            true,
            properties,
        )
    }

    @JvmStatic
    fun trackUserPlayGame(userPlayGameDurations: List<TapUserDurationBean>?) {
        // A null list logs nothing; each entry becomes its own play_game event, and entries under
        // one second are skipped by the truncating division below.
        userPlayGameDurations?.forEach {
            val durationInSeconds = it.duration / 1000
            if (durationInSeconds > 0) {
                val jsonObject = JSONObject()
                jsonObject.put("duration", durationInSeconds)

                // The only call in this file that passes a fifth argument: the entry's own userId,
                // so each duration is logged for the user it belongs to.
                TapEventLogger.logEventInner(
                    TapEventType.TRACK,
                    "play_game",
                    true,
                    jsonObject,
                    it.userId
                )
            }
        }
    }

    @JvmStatic
    fun userAdd(userProperties: JSONObject?) {
        // Runs before the event is logged and is told which method is calling; the device profile
        // methods skip this step.
        TapEventLogger.validateUserId("userAdd")
        TapEventLogger.logEventInner(
            TapEventType.USER_ADD,
            null,
            false,
            userProperties
        )
    }

    @JvmStatic
    fun userInitialise(userProperties: JSONObject?) {
        TapEventLogger.validateUserId("userInitialise")
        TapEventLogger.logEventInner(
            TapEventType.USER_INITIALISE,
            null,
            false,
            userProperties
        )
    }

    @JvmStatic
    fun userUpdate(userProperties: JSONObject?) {
        TapEventLogger.validateUserId("userUpdate")
        TapEventLogger.logEventInner(
            TapEventType.USER_UPDATE,
            null,
            false,
            userProperties
        )
    }

    fun trackGoogleIAPPurchase(purchasedEvent: TapTapPurchasedEvent) {
        // Same keys and event name as trackPurchasedEvent; only the flag passed to logEventInner
        // differs.
        val properties = purchasedEvent.properties ?: JSONObject()

        putProperty(properties, "order_id",purchasedEvent.orderId)
        putProperty(properties, "product",purchasedEvent.productName)
        putProperty(properties, "amount",purchasedEvent.amount)
        putProperty(properties, "currency_type",purchasedEvent.currencyType)
        putProperty(properties, "payment",purchasedEvent.paymentMethod)

        TapEventLogger.logEventInner(
            TapEventType.TRACK,
            "charge",
            true,
            properties
        )
    }

    fun trackPaymentPurchase(purchasedEvent: TapTapPurchasedEvent) {
        // Matches trackGoogleIAPPurchase in keys, name and flag, so both paths produce the same
        // charge event shape.
        val properties = purchasedEvent.properties ?: JSONObject()

        putProperty(properties, "order_id",purchasedEvent.orderId)
        putProperty(properties, "product",purchasedEvent.productName)
        putProperty(properties, "amount",purchasedEvent.amount)
        putProperty(properties, "currency_type",purchasedEvent.currencyType)
        putProperty(properties, "payment",purchasedEvent.paymentMethod)

        TapEventLogger.logEventInner(
            TapEventType.TRACK,
            "charge",
            true,
            properties
        )
    }

    private const val TAG = "TapPredefinedEvents"
}
