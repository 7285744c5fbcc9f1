/*
 * Null-skipping JSON put used to build events; a put that throws is logged at debug level and the
 * key left out.
 */
package com.taptap.sdk.core.internal.event

import com.taptap.sdk.kit.internal.TapLogger
import org.json.JSONObject

/** Puts [value] under [key]; a null value puts nothing. */
fun putProperty(json: JSONObject, key: String, value: Any?) {
    if (value == null) return
    try {
        json.put(key, value)
    } catch (e: Exception) {
        TapLogger.logd("TapEventParameterKit", e)
    }
}

/**
 * The JvmName keeps this apart from the top-level function, which has the same JVM signature.
 */
@JvmName("putPropertyTo")
fun JSONObject.putProperty(key: String, value: Any?) = putProperty(this, key, value)
