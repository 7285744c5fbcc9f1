/*
 * Sends authenticated requests to the compliance backend and returns the decoded response as a
 * Result. Both functions follow the same order: start a request from netApi, add the caller's
 * query pairs (plus headers or a JSON body), add test_mode=1 in the test environment, then attach
 * the current user's anti-addiction token. The response is decoded into T by a parser, and retried
 * with a policy built from the request's own backoff handler. The functions are inline with
 * reified T so that decoding knows the target type at each call site.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

import org.json.JSONObject

internal object TapComplianceApi {
    suspend inline fun <reified T> get(
        uri: String,
        query: MutableMap<String, String> = mutableMapOf(),
        headers: MutableMap<String, String> = mutableMapOf(),
    ): Result<T> {
        val get = netApi.get(uri)
        query.forEach { (key, value) ->
            get.addQuery(key, value)
        }
        headers.forEach { (key, value) ->
            get.addHeader(key, value)
        }
        // The test flag is added after the caller's pairs, so every request made in the test
        // environment carries it.
        if (TapComplianceInternal.isTestEnvironment()) {
            get.addQuery("test_mode", "1")
        }
        // With no signed-in user, the token header is still sent, with an empty value.
        val accessToken = UserModel.INSTANCE.getCurrentUser()?.accessToken ?: ""
        val request = get.addHeader("X-TAP-Anti-Addiction-Token", accessToken)
        return TapHttpCall<T>(
            request,
            // 将响应 JSON 解析为 T，解析失败时返回 null
            TapHttpParser.SdkDefaultParser { element: JsonElement? ->
                var data: T? = null
                if (element != null) {
                    // A decode failure is logged and swallowed, so the parser yields null instead
                    // of throwing.
                    try {
                        data = TapJson.json.decodeFromJsonElement<T?>(element)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                    }
                }
                data
            },
            TapHttpRetry.SdkDefault(request.backoffHandler)
        ).enqueueResult()
    }

    suspend inline fun <reified T> post(
        uri: String,
        query: MutableMap<String, String> = mutableMapOf(),
        params: String? = null,
    ): Result<T> {
        val post = netApi.postJson(uri)
        query.forEach { (key, value) ->
            post.addQuery(key, value)
        }
        // params must be JSON object text; malformed text makes JSONObject throw here, before any
        // request is sent. With null params, an empty object {} is sent as the body.
        val bodyMap = if (params != null) JSONObject(params) else JSONObject()
        if (TapComplianceInternal.isTestEnvironment()) {
            post.addQuery("test_mode", "1")
        }
        post.addBody(bodyMap)
        logInfo("TapComplianceApi post: body=$bodyMap")
        val accessToken = UserModel.INSTANCE.getCurrentUser()?.accessToken ?: ""
        val request = post.addHeader("X-TAP-Anti-Addiction-Token", accessToken)
        return TapHttpCall<T>(
            request,
            // 将响应 JSON 解析为 T，解析失败时返回 null
            TapHttpParser.SdkDefaultParser { element: JsonElement? ->
                var data: T? = null
                if (element != null) {
                    try {
                        data = TapJson.json.decodeFromJsonElement<T?>(element)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                    }
                }
                data
            },
            TapHttpRetry.SdkDefault(request.backoffHandler)
        ).enqueueResult()
    }
}
