package com.taptap.sdk.kit.internal.json

import com.taptap.sdk.kit.internal.TapLogger
import kotlinx.serialization.json.Json

object TapJson {

    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
    }

    /** The JSON text of [value], or null when it cannot be encoded. */
    inline fun <reified T> encodeToString(value: T): String? = try {
        json.encodeToString(value)
    } catch (e: Exception) {
        TapLogger.loge("TapJson", throwable = e)
        null
    }

    /** [string] decoded as T, or null when it is not. */
    inline fun <reified T> deserialize(string: String): T? = try {
        json.decodeFromString<T>(string)
    } catch (e: Exception) {
        TapLogger.loge("TapJson", throwable = e)
        null
    }
}
