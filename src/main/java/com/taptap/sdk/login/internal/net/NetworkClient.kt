/*
 * Talks to the login backend: it turns an authorization code or the stored account into an
 * AccessToken through a form POST to the token host, and it reads the user's profile from the open
 * API host with a signed GET. Both hosts are recomputed from TapTapKit.isRND and regionType on
 * every read. The two TapHttp clients, however, are built lazily and keep the host they saw first.
 * Every request runs as a coroutine on one shared IO scope. Results go to the lambdas or callback
 * the caller passed in.
 */
package com.taptap.sdk.login.internal.net

import android.net.Uri
import android.os.Build
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.enqueueResult
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpBackoff
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.internal.AccountManager
import com.taptap.sdk.login.internal.bean.Profile
import com.taptap.sdk.login.internal.util.CodeUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * clientId is sent with every request, and a regionType of 0 selects the cn hosts while any other
 * value selects the global ones.
 */
internal class NetworkClient(private val clientId: String, private val regionType: Int) {
    companion object {
        /**
         * The scope is shared by all instances, and its SupervisorJob keeps one failed request
         * from cancelling the others that run in it.
         */
        private val loginNetworkScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    /**
     * Because this client is lazy, openAPIDomain is read once on first use, so a later change to
     * TapTapKit.isRND does not reach it.
     */
    private val openAPIHttp: TapHttp by lazy {
        TapHttp.newBuilder("TapLogin", "4.3.10")
            .domain(openAPIDomain)
            .signHandler(TapSignLogin())
            .build()
    }

    private val tokenHttp: TapHttp by lazy {
        TapHttp.newBuilder("TapLogin", "4.3.10")
            .domain(tokenDomain)
            .signHandler(TapSignLogin())
            .build()
    }

    /**
     * isRND chooses staging over production first, and then regionType 0 chooses cn, so isRND true
     * with regionType 1 gives the staging global host.
     */
    private val openAPIDomain: String
        get() {
            return if (TapTapKit.isRND) {
                if (regionType == 0) {
                    "open.api.staging-cn.example"
                } else {
                    "open.api.staging-global.example"
                }
            } else {
                if (regionType == 0) {
                    "open.api-cn.example"
                } else {
                    "open.api-global.example"
                }
            }
        }


    /**
     * The choice follows the same two steps as openAPIDomain, but this property is public and is
     * read by tokenHttp only once, when that client is first built.
     */
    val tokenDomain: String
        get() {
            return if (TapTapKit.isRND) {
                if (regionType == 0) {
                    "oauth.staging-cn.example"
                } else {
                    "oauth.staging-global.example"
                }
            } else {
                if (regionType == 0) {
                    "accounts.service-cn.example"
                } else {
                    "accounts.service-global.example"
                }
            }
        }

    fun refreshToken(
        onSuccess: (AccessToken) -> Unit,
        onFail: (Throwable) -> Unit
    ) {
        // With no stored account the caller is told through onFail.
        val account = AccountManager.account ?: return onFail(TapTapException("No account to refresh"))
        // info carries the device name and the install UUID as one JSON string, and an empty
        // string is sent if serialization yields null.
        val params = hashMapOf(
            "client_id" to clientId,
            "grant_type" to "refresh_token",
            "token" to account.accessToken.kid,
            "token_type_hint" to "access_token",
            "info" to (hashMapOf(
                "device_id" to "${Build.MANUFACTURER} ${Build.MODEL}",
                "uuid" to TapIdentifierUtil.getInstallUUID()
            ).toJsonStr() ?: "")
        )

        loginNetworkScope.launch {
            // The None backoff set here also reaches the SdkDefault retry policy below, through
            // param.backoffHandler.
            val param = tokenHttp.postForm("/oauth2/v1/token", params)
                .retryBackoff(TapHttpBackoff.None())
            val call = TapHttpCall(
                param,
                parser = TapHttpParser.SdkDefaultParser { it.toBeanStr<AccessToken>() },
                retry = TapHttpRetry.SdkDefault(param.backoffHandler)
            )
            // The original Throwable goes to onFail unchanged, unlike loginWithCode and
            // fetchProfile, which replace it with a generic TapTapException.
            call.enqueueResult { onSuccess(it) }
                .onFailure { onFail(it) }
        }

    }

    fun fetchProfile(
        accessToken: AccessToken,
        callback: HttpCallback<Profile>
    ) {
        // A token holding the public_profile scope reads the full profile, and any other token
        // falls back to basic info; for example, scopes containing public_profile give
        // /account/profile/v1.
        val path = if (accessToken.scopes.contains("public_profile")) {
            "/account/profile/v1"
        } else {
            "/account/basic-info/v1"
        }

        loginNetworkScope.launch {
            // The complete URL, client_id included, is built here because this exact string is
            // also passed to CodeUtil.getAuthorization below.
            val url = Uri.Builder()
                .scheme("https")
                .authority(openAPIDomain)
                .path(path)
                .appendQueryParameter("client_id", clientId)
                .build().toString()

            // MAC-signed authorization over the request URL
            val param = openAPIHttp.get(url).addHeader(
                "Authorization",
                CodeUtil.getAuthorization(
                    url,
                    "GET",
                    accessToken.kid,
                    accessToken.macKey
                ) ?: ""
            ).retryBackoff(TapHttpBackoff.None())
            val call = TapHttpCall(
                param = param,
                parser = TapHttpParser.SdkDefaultParser { it.toBeanStr<Profile>() },
                retry = TapHttpRetry.SdkDefault(param.backoffHandler)
            )
            call.enqueueResult {
                callback.onSuccess(it)
            }.onFailure {
                // The real error is only logged here, and the callback receives a generic
                // exception instead.
                TapLogger.logd(tag = "TapHttp", it)
                callback.onFail(TapTapException("Fail to fetch profile"))
            }
        }
    }

    fun loginWithCode(
        code: String,
        codeVerifier: String,
        callback: TapTapCallback<AccessToken>
    ) {
        // Under PKCE, codeVerifier has to match the challenge sent with the authorization request
        // that produced code, while redirect_uri, version and platform are the same on every
        // exchange.
        val params = hashMapOf(
            "client_id" to clientId,
            "grant_type" to "authorization_code",
            "secret_type" to "hmac-sha-1",
            "code" to code,
            "redirect_uri" to "sdkoauth://authorize",
            "code_verifier" to codeVerifier,
            "version" to "4.3.10",
            "platform" to "android",
            "info" to (hashMapOf(
                "device_id" to "${Build.MANUFACTURER} ${Build.MODEL}",
                "uuid" to TapIdentifierUtil.getInstallUUID()
            ).toJsonStr() ?: "")
        )

        loginNetworkScope.launch {
            val param = tokenHttp
                .postForm("/oauth2/v1/token", params)
                .retryBackoff(TapHttpBackoff.None())
            val call = TapHttpCall(
                param = param,
                parser = TapHttpParser.SdkDefaultParser { jsonStr -> jsonStr.toBeanStr<AccessToken>() },
                retry = TapHttpRetry.SdkDefault(param.backoffHandler)
            )
            call.enqueueResult {
                callback.onSuccess(it)
            }.onFailure {
                // The cause is dropped without logging, so callers see the same message for every
                // failure.
                callback.onFail(TapTapException("Fail to fetch token"))
            }
        }
    }
}
