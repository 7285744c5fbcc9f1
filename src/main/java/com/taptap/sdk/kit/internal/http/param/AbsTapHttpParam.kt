/*
 * Describes one request for a TapHttp. Builder methods fill the query and header maps, which keep
 * insertion order, and set the retry backoff. Each subclass fixes the HTTP method, content type
 * and body bytes. A caller picks a subclass and chains addQuery, addHeader, retryBackoff and, for
 * Json, addBody before turning it into a call.
 */
package com.taptap.sdk.kit.internal.http.param

import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpBackoff
import org.json.JSONObject
import java.net.URLEncoder

/** One request of a [TapHttp]: its query, headers, body and the backoff its retries follow. */
abstract class AbsTapHttpParam(internal val http: TapHttp, val uri: String, val method: String) {

    internal val queries = LinkedHashMap<String, String>()
    internal val headers = LinkedHashMap<String, String>()
    /**
     * Starts as None, so a request gets no retries unless retryBackoff is called; toEventCall
     * hands this to the SdkDefault retry.
     */
    var backoffHandler: TapHttpBackoff = TapHttpBackoff.None()
        private set

    internal open val contentType: String? = null

    internal open fun body(): ByteArray? = null

    /**
     * A repeated key replaces the earlier value but keeps the position where it was first added.
     */
    fun addQuery(key: String, value: String) = apply { queries[key] = value }

    fun addHeader(key: String, value: String) = apply { headers[key] = value }

    fun retryBackoff(backoff: TapHttpBackoff) = apply { backoffHandler = backoff }

    /** The JSON body of a postJson request; other kinds have none. */
    open fun addBody(body: JSONObject): AbsTapHttpParam = this

    internal class Get(http: TapHttp, uri: String) : AbsTapHttpParam(http, uri, "GET")

    internal class Json(http: TapHttp, uri: String) : AbsTapHttpParam(http, uri, "POST") {
        private var json = JSONObject()
        override val contentType = "application/json; charset=utf-8"
        override fun body() = json.toString().toByteArray()
        /**
         * Replaces the whole object rather than merging into it; body() serializes whichever
         * object is current when it is called.
         */
        override fun addBody(body: JSONObject) = apply { json = body }
    }

    internal class Form(http: TapHttp, uri: String, private val params: Map<String, String>) :
        AbsTapHttpParam(http, uri, "POST") {
        override val contentType = "application/x-www-form-urlencoded"
        /**
         * Keys and values are URL-encoded in UTF-8 and joined as k=v pairs with &, so {a: "x y",
         * b: "1"} gives "a=x+y&b=1".
         */
        override fun body() = params.entries.joinToString("&") {
            "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}"
        }.toByteArray()
    }

    internal class Protobuf(http: TapHttp, uri: String, private val block: () -> ByteArray) :
        AbsTapHttpParam(http, uri, "POST") {
        /**
         * The block runs only on the first body() call; later calls return the same bytes.
         */
        private val bytes by lazy(block)
        override val contentType = "application/x-protobuf"
        override fun body() = bytes
    }
}
