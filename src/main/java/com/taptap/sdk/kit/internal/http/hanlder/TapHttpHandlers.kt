package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.TapHttpResponse
import com.taptap.sdk.kit.internal.http.TapHttpServerError
import com.taptap.sdk.kit.internal.http.TapHttpUtil
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException
import java.net.URL
import java.security.NoSuchAlgorithmException
import java.util.UUID

/** Signs a request: fixed query parameters, headers, then [handle] over the whole request. */
interface ITapHttpSign {
    fun getFixQueryParams(): Map<String, String>

    fun getHeaders(moduleName: String, moduleVersion: String, method: String): Map<String, String>

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun handle(data: HandleData)

    /** The request as it is sent: [content] before and [compressContent] after compression. */
    class HandleData(
        val url: String,
        val method: String,
        val headers: MutableMap<String, String>,
        val content: ByteArray,
        val compressContent: ByteArray
    )
}

/** Compresses a request body. */
interface ITapHttpCompress {
    fun compress(content: ByteArray): ByteArray
}

object TapHttpSign {

    /** No signature: the user agent alone. */
    class None : ITapHttpSign {
        override fun getFixQueryParams(): Map<String, String> = emptyMap()

        override fun getHeaders(moduleName: String, moduleVersion: String, method: String) =
            mapOf("User-Agent" to PlatformXUA.getTrackUA())

        override fun handle(data: ITapHttpSign.HandleData) {}
    }

    /**
     * The SDK's own signature: `client_id` in the query, time and nonce headers, and
     * `X-Tap-Sign` = Base64(HMAC-SHA256(client token, method \n path?query \n x-tap-* headers
     * sorted as key:value lines \n body \n)).
     */
    class Default : ITapHttpSign {
        override fun getFixQueryParams() = mapOf("client_id" to TapTapKit.clientId)

        override fun getHeaders(moduleName: String, moduleVersion: String, method: String) = mapOf(
            "User-Agent" to PlatformXUA.getTrackUA(),
            "X-Tap-Ts" to (TapTime.getCurrentTimeInMillis() / 1000).toString(),
            "X-Tap-Nonce" to UUID.randomUUID().toString().substring(0, 8),
            "X-Tap-SDK-Module" to moduleName,
            "X-Tap-SDK-Module-Version" to moduleVersion
        )

        override fun handle(data: ITapHttpSign.HandleData) {
            data.headers["X-Tap-Sign"] = TapHttpUtil.secret(TapTapKit.clientToken, signText(data), "HmacSHA256")
        }

        companion object {
            fun signText(data: ITapHttpSign.HandleData): String {
                val tapHeaders = data.headers.mapKeys { it.key.lowercase() }.toSortedMap()
                    .filterKeys { it.startsWith("x-tap-") && it != "x-tap-sign" }.map { "${it.key}:${it.value}" }
                return "${data.method}\n${URL(data.url).file}\n${tapHeaders.joinToString("\n")}\n${String(data.content)}\n"
            }
        }
    }
}

/** Turns an answer into T, or throws the [TapHttpException] that it stands for. */
fun interface TapHttpParser<T> {
    fun parse(response: TapHttpResponse): T

    /**
     * The SDK servers' answer: `{"success":true,"data":…}` gives [block]'s reading of data (null
     * is a [TapHttpException.ParseError]); `"success":false` or an HTTP error gives a
     * [TapHttpException.ServerError] with the error in data.
     */
    class SdkDefaultParser<T>(private val block: (JsonElement?) -> T?) : TapHttpParser<T> {
        override fun parse(response: TapHttpResponse): T {
            val root = try {
                TapJson.json.parseToJsonElement(response.body) as? JsonObject
            } catch (e: Exception) {
                null
            }
            val data = root?.get("data")?.takeUnless { it is JsonNull }
            val success = root?.get("success")?.jsonPrimitive?.booleanOrNull ?: (response.code in 200..299)
            if (!success || response.code !in 200..299) {
                val error = try {
                    data?.let { TapJson.json.decodeFromJsonElement<TapHttpServerError>(it.jsonObject) }
                } catch (e: Exception) {
                    null
                } ?: TapHttpServerError(response.code, "", response.body)
                throw TapHttpException.ServerError(response.code, error)
            }
            return block(data) ?: throw TapHttpException.ParseError("Unreadable data: ${response.body}")
        }
    }

    /** Any 2xx answer, as its text. */
    class Raw : TapHttpParser<String> {
        override fun parse(response: TapHttpResponse): String {
            if (response.code !in 200..299) {
                throw TapHttpException.ServerError(response.code, TapHttpServerError(response.code, "", response.body))
            }
            return response.body
        }
    }
}

/** How long to wait before retry number [attempt] (from 1), or null for no more tries. */
fun interface TapHttpBackoff {
    fun delayOf(attempt: Int): Long?

    class None : TapHttpBackoff {
        override fun delayOf(attempt: Int): Long? = null
    }

    /** [maxRetries] retries, waiting [baseMillis], then twice as long each time. */
    class Exponential(private val baseMillis: Long = 500, private val maxRetries: Int = 3) : TapHttpBackoff {
        override fun delayOf(attempt: Int): Long? =
            if (attempt <= maxRetries) baseMillis shl (attempt - 1) else null
    }
}

/** Whether, and after how long, a failed request is sent again. */
fun interface TapHttpRetry {
    fun retryDelay(attempt: Int, error: TapHttpException): Long?

    /** Retries what may pass next time, no answer or a 5xx, as the backoff says; never a refusal. */
    class SdkDefault(private val backoff: TapHttpBackoff) : TapHttpRetry {
        override fun retryDelay(attempt: Int, error: TapHttpException): Long? {
            val transient = error is TapHttpException.NetworkError ||
                    (error is TapHttpException.ServerError && error.statusCode >= 500)
            return if (transient) backoff.delayOf(attempt) else null
        }
    }
}
