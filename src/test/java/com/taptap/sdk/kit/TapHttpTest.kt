/*
 * Tests the kit's HTTP client against a local JDK HttpServer. It covers request signing and
 * headers, refusals and "success false" bodies as ServerError, retries that follow the backoff,
 * and an unreachable server as NetworkError. Each test queues replies, which the server uses in
 * order before falling back to 200 with "{}". Every request the server sees is recorded.
 */
package com.taptap.sdk.kit

import com.sun.net.httpserver.HttpServer
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.TapHttpUtil
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpBackoff
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class TapHttpTest {

    private class Seen(val method: String, val path: String, val headers: Map<String, String>, val body: String)

    private val seen = CopyOnWriteArrayList<Seen>()
    private val answers = ArrayDeque<Pair<Int, String>>()
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, which is then written into the server
        // property so that TapHttp sends there.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            seen.add(Seen(
                exchange.requestMethod,
                exchange.requestURI.toString(),
                exchange.requestHeaders.mapValues { it.value.first() }.mapKeys { it.key.lowercase() },
                String(exchange.requestBody.readBytes())
            ))
            // Replies are taken under the same lock as answer(), because the server thread and the
            // test thread share the deque.
            val (code, body) = synchronized(answers) { answers.removeFirstOrNull() } ?: (200 to "{}")
            // The length is the string length, which equals the byte count only for ASCII bodies
            // such as these.
            exchange.sendResponseHeaders(code, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        System.setProperty(TapHttp.SERVER_PROPERTY, "http://127.0.0.1:${server.address.port}")
        // The client id is added to the query and the token is the signing key, as the first test
        // checks.
        TapTapKit.clientId = "client-1"
        TapTapKit.clientToken = "secret-token"
    }

    @After
    fun tearDown() {
        // Clears the property so that this address does not carry over into later tests.
        System.clearProperty(TapHttp.SERVER_PROPERTY)
        server.stop(0)
    }

    private fun answer(vararg replies: Pair<Int, String>) = synchronized(answers) { answers.addAll(replies) }

    /**
     * The parser takes the name field from the response's data object, and the retry follows the
     * request's own backoff handler.
     */
    private fun call(param: AbsTapHttpParam) = TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser { it?.let { data -> (data as kotlinx.serialization.json.JsonObject)["name"]?.jsonPrimitive?.content } },
        TapHttpRetry.SdkDefault(param.backoffHandler)
    )

    private val http = TapHttp.newBuilder("TapSDKCore", "4.3.10").domain("sdk.example").build()

    @Test
    fun signedRequestArrivesWithHeadersAndBody() {
        answer(200 to """{"success":true,"data":{"name":"ok"}}""")
        val result = call(http.postJson("v1/items").addQuery("page", "2").addHeader("X-Tap-Extra", "e")
            .addBody(JSONObject().put("a", 1))).executeResult()

        assertEquals("ok", result.getOrThrow())
        val request = seen.single()
        assertEquals("POST", request.method)
        // client_id is placed ahead of the caller's page parameter.
        assertEquals("/v1/items?client_id=client-1&page=2", request.path)
        assertEquals("sdk.example", request.headers["x-forwarded-host"])
        assertEquals("""{"a":1}""", request.body)
        val h = request.headers
        // Rebuilds the signed text: method, then path with query, then the x-tap headers as
        // name:value lines in alphabetical order, then the body, each followed by a newline.
        // x-forwarded-host is not part of it. The signature is the HmacSHA256 of this text keyed
        // by the client token.
        val text = "POST\n/v1/items?client_id=client-1&page=2\n" +
            listOf("x-tap-extra:e", "x-tap-nonce:${h["x-tap-nonce"]}", "x-tap-sdk-module:TapSDKCore",
                "x-tap-sdk-module-version:4.3.10", "x-tap-ts:${h["x-tap-ts"]}").joinToString("\n") +
            "\n{\"a\":1}\n"
        assertEquals(TapHttpUtil.secret("secret-token", text, "HmacSHA256"), h["x-tap-sign"])
    }

    @Test
    fun refusalSurfacesAsServerErrorWithoutRetry() {
        answer(400 to """{"success":false,"data":{"code":-1,"error":"invalid_client","error_description":"unknown client"}}""")
        // A 400 is not retried even with a backoff set, so exactly one request is seen. The body's
        // error and error_description fields map to error and description.
        val result = call(http.get("v1/items").retryBackoff(TapHttpBackoff.Exponential(10))).executeResult()

        val error = result.exceptionOrNull() as TapHttpException.ServerError
        assertEquals(400, error.statusCode)
        assertEquals("invalid_client", error.error.error)
        assertEquals("unknown client", error.error.description)
        assertEquals(1, seen.size)
    }

    @Test
    fun successFalseInA200IsAServerError() {
        // A 200 whose body has "success" false still fails, with the same error mapping.
        answer(200 to """{"success":false,"data":{"code":7,"error":"access_denied","error_description":"expired"}}""")
        val error = call(http.get("v1/items")).executeResult().exceptionOrNull()

        assertEquals("access_denied", (error as TapHttpException.ServerError).error.error)
    }

    @Test
    fun serverFailuresAreRetriedAsTheBackoffSays() {
        answer(503 to "busy", 502 to "busy", 200 to """{"success":true,"data":{"name":"third"}}""")
        // With Exponential(10), the two 5xx replies are retried and the third request succeeds.
        val result = call(http.get("v1/items").retryBackoff(TapHttpBackoff.Exponential(10))).executeResult()
        assertEquals("third", result.getOrThrow())
        assertEquals(3, seen.size)

        seen.clear()
        answer(503 to "busy", 200 to """{"success":true,"data":{"name":"never"}}""")
        // Without retryBackoff the first 503 is final, and the queued 200 is never requested.
        val once = call(http.get("v1/items")).executeResult()
        assertEquals(503, (once.exceptionOrNull() as TapHttpException.ServerError).statusCode)
        assertEquals(1, seen.size)
    }

    @Test
    fun unreachableServerIsANetworkError() {
        server.stop(0)
        // With the server stopped the connection fails, and even with Exponential(1, 2) the result
        // is a NetworkError rather than a ServerError.
        val result = call(http.get("v1/items").retryBackoff(TapHttpBackoff.Exponential(1, 2))).executeResult()
        assertTrue(result.exceptionOrNull() is TapHttpException.NetworkError)
    }
}
