/*
 * authWithScope first offers the login to a registered client handler. It then opens the authorize
 * page with a PKCE challenge and a random state, keeping the verifier in one pending request.
 * handleAuthorizeResult matches the state and trades the code for a token. loginWithScope adds the
 * profile fetch, the saved account and the outcome log. init must run before either login call.
 */
package com.taptap.sdk.login.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.internal.bean.Profile
import com.taptap.sdk.login.internal.handlers.phone.PhoneLoginHandler
import com.taptap.sdk.login.internal.net.HttpCallback
import com.taptap.sdk.login.internal.net.NetworkClient
import com.taptap.sdk.login.internal.util.CodeUtil

/**
 * TapTap sign-in by OAuth with PKCE: the player approves the scopes on the sign-in page, which
 * sends a code back on `sdkoauth://authorize` ([TapLoginRedirectActivity]); the code and its
 * verifier buy the token, and a login also fetches the profile and keeps the account.
 */
internal object LoginManager {

    private const val TAG = "LoginManager"
    const val REDIRECT_URI = "sdkoauth://authorize"

    /**
     * Holds the one login in flight. A new authorize page replaces it, so the earlier login's
     * redirect no longer matches the state and its callback is never answered.
     */
    private class Pending(
        val scopes: Array<String>,
        val verifier: String,
        val state: String,
        val callback: TapTapCallback<AccessToken>
    )

    /**
     * Set by init; a login before init fails with an uninitialised-property error.
     */
    private lateinit var clientId: String
    private lateinit var networkClient: NetworkClient

    @Volatile
    private var pending: Pending? = null

    fun init(clientId: String, clientToken: String, regionType: Int, options: ITapTapOptionsInternal?) {
        this.clientId = clientId
        networkClient = NetworkClient(clientId, regionType)
    }

    fun loginWithScope(activity: Activity, scopes: Array<String>, isPreApproved: Boolean, callback: TapTapCallback<TapTapAccount>) {
        authWithScope(activity, scopes, isPreApproved, object : TapTapCallback<AccessToken> {
            override fun onSuccess(result: AccessToken) {
                val token = result
                // The token is used at once to fetch the profile, and the account is saved only
                // when both steps succeed.
                networkClient.fetchProfile(token, object : HttpCallback<Profile> {
                    override fun onSuccess(result: Profile) {
                        val account = TapTapAccount(token, result.openId, result.unionId, result.name, result.avatar, result.email)
                        AccountManager.account = account
                        // The account is saved and the success logged before the caller is told,
                        // so getCurrentTapAccount already returns it inside onSuccess.
                        LoginTracker.trackResult("success", scopes)
                        callback.onSuccess(account)
                    }

                    override fun onFail(exception: TapTapException) = fail(scopes, callback, exception)
                })
            }

            override fun onCancel() {
                LoginTracker.trackResult("cancel", scopes)
                callback.onCancel()
            }

            override fun onFail(exception: TapTapException) = fail(scopes, callback, exception)
        })
    }

    /**
     * Shared by token and profile failures; both log "fail" with the requested scopes.
     */
    private fun fail(scopes: Array<String>, callback: TapTapCallback<*>, exception: TapTapException) {
        LoginTracker.trackResult("fail", scopes)
        callback.onFail(exception)
    }

    /** Asks for a token with [scopes]; a registered client login is asked first. */
    fun authWithScope(activity: Activity, scopes: Array<String>, isPreApproved: Boolean, callback: TapTapCallback<AccessToken>) {
        // With a client registered, the page opens only if the client continues, using the scopes
        // it passes back. If the client cancels, the callback gets onCancel.
        val started = PhoneLoginHandler.startLogin(
            scopes,
            web = { token, loginType, asked -> openAuthorizePage(activity, asked, isPreApproved, token, loginType, callback) },
            cancel = { callback.onCancel() }
        )
        if (!started) openAuthorizePage(activity, scopes, isPreApproved, null, null, callback)
    }

    private fun openAuthorizePage(
        activity: Activity, scopes: Array<String>, isPreApproved: Boolean,
        loginToken: String?, loginType: String?, callback: TapTapCallback<AccessToken>
    ) {
        // Each page gets a fresh verifier and state, and only the challenge derived from the
        // verifier goes into the URL.
        val request = Pending(scopes, CodeUtil.codeVerifier(), CodeUtil.state(), callback)
        pending = request
        val uri = Uri.Builder().scheme("https").authority(networkClient.tokenDomain).path("/oauth2/v1/authorize")
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", REDIRECT_URI)
            .appendQueryParameter("scope", scopes.joinToString(","))
            .appendQueryParameter("state", request.state)
            .appendQueryParameter("code_challenge", CodeUtil.codeChallenge(request.verifier))
            .appendQueryParameter("code_challenge_method", "S256")
            .apply {
                // pre_approved is sent only when true, and the token and login type only when the
                // client supplied them.
                if (isPreApproved) appendQueryParameter("pre_approved", "true")
                loginToken?.let { appendQueryParameter("login_token", it) }
                loginType?.let { appendQueryParameter("preferred_login_type", it) }
            }.build()
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /** The sign-in page's answer on the redirect URI: a code, or the player's refusal. */
    fun handleAuthorizeResult(uri: Uri) {
        val request = pending
        // A redirect that arrives with no login waiting, or whose state differs, is logged and
        // dropped.
        if (request == null || uri.getQueryParameter("state") != request.state) {
            TapLogger.logw(TAG, "No login waits for $uri")
            return
        }
        // Cleared before the exchange, so a repeated redirect with the same state is ignored.
        pending = null
        val code = uri.getQueryParameter("code")
        when {
            !code.isNullOrEmpty() -> networkClient.loginWithCode(code, request.verifier, object : TapTapCallback<AccessToken> {
                override fun onSuccess(result: AccessToken) = request.callback.onSuccess(result)

                override fun onFail(exception: TapTapException) = request.callback.onFail(exception)
            })
            // access_denied without a code counts as a cancel; any other error, or none, fails
            // with the error value.
            uri.getQueryParameter("error") == "access_denied" -> request.callback.onCancel()
            else -> request.callback.onFail(TapTapException("Authorization failed: ${uri.getQueryParameter("error")}"))
        }
    }
}
