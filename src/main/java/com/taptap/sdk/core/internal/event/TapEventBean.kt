/*
 * Holds one tracked event: its type, an optional name, a UUID, a creation time and JSON
 * properties. New events come from the internal constructor, which gives each one a fresh UUID and
 * the current time. The private constructor only rebuilds an event from stored values. Under Java
 * serialization, writeReplace puts a SerializationProxy in place of the event, carrying the
 * properties as a JSON string. The proxy's readResolve then calls the private constructor to
 * restore the event.
 */
package com.taptap.sdk.core.internal.event

import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.store.ITapData
import java.io.Serializable
import java.util.UUID
import org.json.JSONObject

@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class TapEventBean : ITapData<TapEventBean> {

    val eventType: String
    val eventName: String?
    val eventUUID: String
    val timeMillis: Long
    var properties: JSONObject

    private constructor(
        eventType: String,
        eventName: String?,
        eventUUID: String,
        timeMillis: Long,
        properties: String,
    ) {
        this.eventType = eventType
        this.eventName = eventName
        this.eventUUID = eventUUID
        this.timeMillis = timeMillis
        // If the stored string is not valid JSON, the event keeps an empty object and the error is
        // logged, so deserialization does not fail.
        this.properties = try {
            JSONObject(properties)
        } catch (exception: Exception) {
            JSONObject().also {
                TapLogger.logd(TAG, exception)
            }
        }
    }

    internal constructor(
        eventType: String,
        eventName: String?,
        properties: JSONObject?
    ) {
        this.eventType = eventType
        this.eventName = eventName
        this.eventUUID = UUID.randomUUID().toString()
        this.timeMillis = System.currentTimeMillis()
        this.properties = properties ?: JSONObject()
    }

    /**
     * Events sort oldest first by timestamp. Two distinct events with the same millisecond compare
     * as 0 even though equals returns false.
     */
    override fun compareTo(other: TapEventBean): Int {
        return timeMillis.compareTo(other.timeMillis)
    }

    /**
     * Hashing uses only the UUID. This stays consistent with equals, because equal events must
     * share a UUID.
     */
    override fun hashCode(): Int {
        return eventUUID.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as TapEventBean

        // Properties are left out, so changing the mutable properties does not alter equality.
        if (eventType != other.eventType) return false
        if (eventName != other.eventName) return false
        if (eventUUID != other.eventUUID) return false
        return timeMillis == other.timeMillis
    }

    override fun toString(): String {
        return "$properties"
    }

    companion object {
        private const val TAG = "TapEventBean"
    }


//MARK: 序列化
    private fun writeReplace(): Any {
        return SerializationProxy(
            this.eventType,
            this.eventName,
            this.eventUUID,
            this.timeMillis,
            this.properties.toString()
        )
    }

    @Keep
    class SerializationProxy internal constructor(
        val eventType: String,
        val eventName: String?,
        val eventUUID: String,
        val timeMillis: Long,
        val jsonString: String
    ) : Serializable {
        /**
         * The event type, name, UUID and time come back unchanged, and the JSON string is parsed
         * again.
         */
        private fun readResolve(): Any {
            return TapEventBean(eventType, eventName, eventUUID, timeMillis, jsonString)
        }

        companion object {
            private const val serialVersionUID = 20230323002L
        }
    }
}
