/*
 * Keeps the event state in one process-wide object: the user id, the common properties and the
 * dynamic-property source. logEventInner snapshots that state on the caller's thread, then the
 * event queue's single thread builds the JSON and queues it, so later changes do not alter an
 * event already logged. Calls that change the common properties lock the object. initialize must
 * run before any event is built, since buildEvent reads the context.
 */
package com.taptap.sdk.core.internal.event

import android.content.Context
import com.taptap.sdk.core.TapTapEvent
import com.taptap.sdk.core.internal.TapCoreKit
import com.taptap.sdk.core.internal.event.playgame.TapPlayGameDurationTracker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.exception.TapSdkException
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import org.json.JSONObject

/** The kinds of events, by the type the event server knows. */
internal enum class TapEventType(val type: String) {
    TRACK("track"),
    DEVICE_ADD("device_add"),
    DEVICE_INITIALISE("device_initialise"),
    DEVICE_UPDATE("device_update"),
    USER_ADD("user_add"),
    USER_INITIALISE("user_initialise"),
    USER_UPDATE("user_update"),
}

/**
 * Builds events and hands them to [TapEventQueue]: each carries the client, device and user, and
 * its properties; a tracked event also carries the general fields, then the dynamic and common
 * properties, then its own. Auto events go only while the gatekeeper's switch allows.
 */
internal object TapEventLogger {

    private const val TAG = "TapEventLogger"

    private lateinit var context: Context

    /**
     * Volatile because setUserId and clearUser write it without the lock while logEventInner reads
     * it on the caller's thread.
     */
    @Volatile
    var userId: String? = null
        private set

    private val commonProperties = JSONObject()

    private var dynamicProperties: TapTapEvent.TapEventDynamicProperties? = null

    /**
     * Each assignment first makes sure the play-duration tracker is initialised, then passes the
     * value on; only the field gates auto events here.
     */
    var autoEventEnable: Boolean = false
        set(value) {
            field = value
            TapPlayGameDurationTracker.initializeIfNotInitialized()
            TapPlayGameDurationTracker.setAutoEventEnable(value)
        }

    fun initialize(context: Context) {
        this.context = context
    }

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun clearUser() {
        userId = null
    }

    fun validateUserId(method: String) {
        // An empty id counts as missing, just like null.
        if (userId.isNullOrEmpty()) {
            throw TapSdkException("TapTapEvent $method needs a user: call setUserId first")
        }
    }

    @Synchronized
    fun addCommonProperty(key: String, value: Any) {
        commonProperties.put(key, value)
    }

    @Synchronized
    fun addCommonProperties(properties: JSONObject?) {
        // Null properties change nothing. Only a copy is filtered, so the caller's object stays as
        // given; its keys overwrite same-named common ones.
        val filtered = properties?.let { JSONObject(it.toString()) } ?: return
        TapCoreKit.filterProperties("addCommonProperties Error", filtered)
        filtered.keys().forEach { commonProperties.put(it, filtered.get(it)) }
    }

    @Synchronized
    fun clearCommonProperties(vararg names: String) {
        names.forEach { commonProperties.remove(it) }
    }

    @Synchronized
    fun clearAllCommonProperties() {
        // Keys are collected into a list first, so the object is not changed while its key
        // iterator is in use.
        commonProperties.keys().asSequence().toList().forEach { commonProperties.remove(it) }
    }

    fun registerDynamicProperties(properties: TapTapEvent.TapEventDynamicProperties?) {
        dynamicProperties = properties
    }

    fun logEventInner(
        type: TapEventType,
        name: String?,
        isAutoEvent: Boolean,
        properties: JSONObject?,
        userId: String? = this.userId
    ) {
        if (isAutoEvent && !autoEventEnable) return
        // Copied so the caller may change or reuse its object once the call returns.
        val own = properties?.let { JSONObject(it.toString()) }
        // The time and the common and dynamic properties are those of the moment it is logged.
        val time = System.currentTimeMillis()
        val common = JSONObject()
        var dynamic: JSONObject? = null
        if (type == TapEventType.TRACK) {
            // Copied under the lock, so adds and clears on other threads cannot interleave with
            // the snapshot.
            synchronized(this) { commonProperties.keys().forEach { common.put(it, commonProperties.get(it)) } }
            // If the dynamic-property provider throws, the error is logged and the event goes on
            // without those properties.
            dynamic = try {
                dynamicProperties?.getDynamicProperties()?.let { JSONObject(it.toString()) }
            } catch (e: Exception) {
                TapLogger.loge(TAG, throwable = e)
                null
            }
        }
        // Events are built and queued in order on one thread; a failure there, such as a context
        // never set, is logged and that event dropped.
        TapEventQueue.singleThreadExecutor.execute {
            try {
                TapEventQueue.add(TapEventBean(type.type, name, buildEvent(type, name, own, userId, common, dynamic, time)))
            } catch (e: Exception) {
                TapLogger.loge(TAG, throwable = e)
            }
        }
    }

    private fun buildEvent(
        type: TapEventType, name: String?, own: JSONObject?, userId: String?, common: JSONObject, dynamic: JSONObject?, time: Long
    ): JSONObject {
        val props = JSONObject()
        // The order of puts sets precedence: general fields, then common, then dynamic, then the
        // event's own, each later key overwriting an earlier one. Common "level"=1 with own
        // "level"=2 sends 2.
        if (type == TapEventType.TRACK) {
            TapEventParameterKit.INSTANCE.fillingGeneralParameter(context, props)
            dynamic?.let { TapCoreKit.filterProperties("dynamicProperties Error", it) }
            common.keys().forEach { props.put(it, common.get(it)) }
            dynamic?.keys()?.forEach { props.put(it, dynamic.get(it)) }
        }
        // The label carries the enum name and the event name, such as "TRACK login Error".
        own?.let { TapCoreKit.filterProperties("$type ${name ?: ""} Error", it) }
        own?.keys()?.forEach { props.put(it, own.get(it)) }
        val event = JSONObject()
        // putProperty skips nulls, so a null name or user id leaves that key out.
        putProperty(event, "type", type.type)
        putProperty(event, "name", name)
        putProperty(event, "client_id", TapTapKit.clientId)
        putProperty(event, "device_id", TapIdentifierUtil.getDeviceId(context))
        putProperty(event, "user_id", userId)
        putProperty(event, "time", time)
        event.put("properties", props)
        return event
    }

    fun flush() = TapEventQueue.flush()
}
