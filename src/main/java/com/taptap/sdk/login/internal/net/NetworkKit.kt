/*
 * Shared pieces for the login's HTTP calls: a callback type and a header provider that adds the
 * user agent and install id. Two helpers turn a string map into JSON text and a JSON element into
 * a bean.
 */
package com.taptap.sdk.login.internal.net

import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpSign
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement

internal interface HttpCallback<T> {
    fun onSuccess(result: T)

    fun onFail(exception: TapTapException)
}

/** The login requests' headers: they are authorised by their code, verifier or MAC, not signed here. */
internal class TapSignLogin : ITapHttpSign {
    /**
     * Adds no fixed query parameters and does no extra handling; only the two headers are added.
     */
    override fun getFixQueryParams(): Map<String, String> = emptyMap()

    override fun getHeaders(moduleName: String, moduleVersion: String, method: String) = mapOf(
        "User-Agent" to PlatformXUA.getTrackUA(),
        "X-Tap-Device-Id" to TapIdentifierUtil.getInstallUUID()
    )

    override fun handle(data: ITapHttpSign.HandleData) {}
}

/**
 * Every value becomes a JSON string, so mapOf("a" to "1") gives {"a":"1"}. The result is null only
 * if building the JSON throws.
 */
internal fun Map<String, String>.toJsonStr(): String? =
    try { JsonObject(mapValues { JsonPrimitive(it.value) }).toString() } catch (e: Exception) { null }

/**
 * Returns null for a null element or for any decode failure, so callers cannot tell the two apart.
 */
internal inline fun <reified T> JsonElement?.toBeanStr(): T? =
    this?.let { try { TapJson.json.decodeFromJsonElement<T>(it) } catch (e: Exception) { null } }
