/*
 * Builds one debug log entry per request and writes it through TapLogger under the tag TapHttp.
 * The entry grows with the level: the method, URL and status code, then the headers, then the
 * request body and the answer.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.TapLogger

/** Logs each request and answer, as much as [level] asks. */
class TapLogInterceptor(private val level: Level) {

    enum class Level { NONE, BASIC, HEADERS, BODY }

    fun log(method: String, url: String, headers: Map<String, String>, body: ByteArray?, code: Int, answer: String?) {
        if (level == Level.NONE) return
        val text = StringBuilder("$method $url -> $code")
        // Comparing with >= uses the enum's declaration order, so both HEADERS and BODY add the
        // headers; NONE has already returned above.
        if (level >= Level.HEADERS) headers.forEach { (k, v) -> text.append("\n$k: $v") }
        if (level == Level.BODY) text.append("\n${body?.let { String(it) }}\n<- $answer")
        TapLogger.logd("TapHttp", text)
    }
}
