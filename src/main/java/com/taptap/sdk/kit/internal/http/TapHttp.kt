/*
 * Sends the SDK's requests over HttpURLConnection. urlOf builds the address from the domain, the
 * sign handler's fixed query and the request's own query. execute merges the headers, compresses
 * the body, hands everything to the sign handler, then sends the request and reads the answer.
 * Connection errors propagate from execute; reportFailure logs a failure when called and may pass
 * it to openlog. The Builder sets the domain and handlers, and a missing sign handler becomes
 * TapHttpSign.Default.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpCompress
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpSign
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpSign
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.TapTapServices
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** One answer: HTTP status, headers and body text. */
class TapHttpResponse(val code: Int, val headers: Map<String, String>, val body: String)

/**
 * The SDK's HTTP client for one module and domain. Every request is signed by the sign handler,
 * its body compressed by the compress handler if one is set.
 *
 * With the system property `tapsdk.server` (e.g. `http://127.0.0.1:8089`) every request goes to
 * that server instead, with the host it was meant for in `X-Forwarded-Host`.
 */
class TapHttp private constructor(builder: Builder) {

    /**
     * The sign handler's headers and the openlog project both take these two values.
     */
    val moduleName = builder.moduleName
    val moduleVersion = builder.moduleVersion
    private val domain = builder.domain
    private val signHandler = builder.signHandler ?: TapHttpSign.Default()
    private val compressHandler = builder.compressHandler
    private val logInterceptor = TapLogInterceptor(builder.logLevel)
    private val technicalLogEnable = builder.technicalLogEnable

    fun get(uri: String): AbsTapHttpParam = AbsTapHttpParam.Get(this, uri)

    fun postJson(uri: String): AbsTapHttpParam = AbsTapHttpParam.Json(this, uri)

    fun postForm(uri: String, params: Map<String, String>): AbsTapHttpParam = AbsTapHttpParam.Form(this, uri, params)

    fun postProtobuf(uri: String, body: () -> ByteArray): AbsTapHttpParam = AbsTapHttpParam.Protobuf(this, uri, body)

    private fun urlOf(param: AbsTapHttpParam): String {
        // An absolute uri is used as given, and the domain is ignored.
        val base = if (param.uri.startsWith("http://") || param.uri.startsWith("https://")) {
            param.uri
        } else {
            "https://${domain ?: defaultDomain()}/${param.uri.trimStart('/')}"
        }
        // Request queries follow the fixed ones and override any key the two share.
        val query = (signHandler.getFixQueryParams() + param.queries).entries.joinToString("&") {
            "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}"
        }
        return when {
            query.isEmpty() -> base
            // A base that already has a query gets the new one appended with "&".
            base.contains('?') -> "$base&$query"
            else -> "$base?$query"
        }
    }

    /** Sends [param] once. */
    internal fun execute(param: AbsTapHttpParam): TapHttpResponse {
        val url = urlOf(param)
        // Sign handler headers go in first, the request's own headers override the same names, and
        // Content-Type overrides both.
        val headers = LinkedHashMap(signHandler.getHeaders(moduleName, moduleVersion, param.method))
        headers.putAll(param.headers)
        // A null body is sent as zero bytes.
        val content = param.body() ?: ByteArray(0)
        // Compression applies only when the request has a body.
        val sent = compressHandler?.takeIf { param.body() != null }?.compress(content) ?: content
        param.contentType?.let { headers["Content-Type"] = it }
        // This runs before the headers are copied onto the connection, so anything the handler
        // adds to the map is sent; it sees both the raw and the compressed body.
        signHandler.handle(ITapHttpSign.HandleData(url, param.method, headers, content, sent))

        val target = URL(url)
        val server = System.getProperty(SERVER_PROPERTY)?.takeIf { it.isNotEmpty() }
        val connection = (if (server != null) URL(server.trimEnd('/') + target.file) else target)
            .openConnection() as HttpURLConnection
        try {
            if (server != null) connection.setRequestProperty("X-Forwarded-Host", target.host)
            connection.requestMethod = param.method
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            // Only POST writes a body; GET sends none.
            if (param.method == "POST") {
                connection.doOutput = true
                connection.outputStream.use { it.write(sent) }
            }
            val code = connection.responseCode
            // Status 400 or above reads the error stream, which may be null; a null stream gives
            // an empty body.
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val body = stream?.use { String(it.readBytes()) } ?: ""
            // date is 0 when the answer has no Date header, and then no sync happens.
            if (connection.date > 0) TapTime.syncServerTime(connection.date)
            logInterceptor.log(param.method, url, headers, content, code, body)
            // The null key, which holds the status line, is dropped; a header with several values
            // is joined with commas.
            val answerHeaders = connection.headerFields.filterKeys { it != null }.mapValues { it.value.joinToString(",") }
            return TapHttpResponse(code, answerHeaders, body)
        } finally {
            // In finally, so the connection is released even when sending or reading throws.
            connection.disconnect()
        }
    }

    /** Reports a failed request to openlog when this client's technical log is on. */
    internal fun reportFailure(param: AbsTapHttpParam, error: Throwable) {
        TapLogger.logd("TapHttp", "${param.method} ${param.uri} failed", error)
        // The debug log above is always written, but openlog hears of the failure only when this
        // client enables it; an error in that report is logged, never thrown.
        if (!technicalLogEnable) return
        try {
            val openlog = TapTapServices.find(TapTapServices.SERVICE_OPENLOG)?.execute(
                TapTapKit.context, "obtainOpenlog",
                mapOf("project" to moduleName, "projectVersion" to moduleVersion)
            ) as? ITapOpenlog
            openlog?.reportTechnicalLog("http_failure", mapOf("url" to param.uri, "throwable" to error.toString()))
        } catch (e: Exception) {
            TapLogger.logd("TapHttp", e)
        }
    }

    /**
     * Region 0 uses the first domain, and any other region the second.
     */
    private fun defaultDomain(): String =
        if (TapTapKit.regionType == 0) "tapsdk.api-cn.example" else "tapsdk.api-global.example"

    /**
     * Its constructor is internal, so outside the module a builder comes from newBuilder.
     */
    class Builder internal constructor(internal val moduleName: String, internal val moduleVersion: String) {
        internal var domain: String? = null
        internal var signHandler: ITapHttpSign? = null
        internal var compressHandler: ITapHttpCompress? = null
        /**
         * The defaults are the BASIC log level and the technical log switched off.
         */
        internal var logLevel = TapLogInterceptor.Level.BASIC
        internal var technicalLogEnable = false

        fun domain(domain: String) = apply { this.domain = domain }

        fun signHandler(signHandler: ITapHttpSign) = apply { this.signHandler = signHandler }

        fun compressHandler(compressHandler: ITapHttpCompress) = apply { this.compressHandler = compressHandler }

        fun debugLogLevel(level: TapLogInterceptor.Level) = apply { this.logLevel = level }

        fun setTechnicalLogEnable(enable: Boolean) = apply { this.technicalLogEnable = enable }

        fun build() = TapHttp(this)
    }

    companion object {
        /** The setting that sends every SDK request to a server on this machine. */
        const val SERVER_PROPERTY = "tapsdk.server"

        fun newBuilder(moduleName: String, moduleVersion: String) = Builder(moduleName, moduleVersion)
    }
}
