package com.taptap.sdk.login.internal.util

import android.util.Base64
import com.taptap.sdk.kit.internal.http.TapHttpUtil
import com.taptap.sdk.kit.internal.http.TapTime
import java.net.URL
import java.security.MessageDigest
import java.security.SecureRandom

internal object CodeUtil {

    private val random = SecureRandom()

    private fun randomString(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }
        .let { Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }

    /** A PKCE code verifier: 43 URL-safe characters. */
    fun codeVerifier(): String = randomString(32)

    /** The S256 challenge of [verifier]. */
    fun codeChallenge(verifier: String): String = Base64.encodeToString(
        MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()),
        Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
    )

    fun state(): String = randomString(12)

    /**
     * The MAC `Authorization` header of a request: HMAC-SHA1 under [macKey] over time, nonce,
     * method, path and query, host and port; null when the URL cannot be read.
     */
    fun getAuthorization(url: String, method: String, kid: String, macKey: String): String? = try {
        val target = URL(url)
        val port = if (target.port != -1) target.port else target.defaultPort
        val ts = (TapTime.getCurrentTimeInMillis() / 1000).toString()
        val nonce = randomString(6)
        val text = "$ts\n$nonce\n${method.uppercase()}\n${target.file}\n${target.host}\n$port\n\n"
        val mac = TapHttpUtil.secret(macKey, text, "HmacSHA1")
        "MAC id=\"$kid\",ts=\"$ts\",nonce=\"$nonce\",mac=\"$mac\""
    } catch (e: Exception) {
        null
    }
}
