package com.taptap.sdk.login.internal.handlers.phone

import org.json.JSONArray
import org.json.JSONObject

/**
 * A login that a client (the engine's own login screen) may take over: when it has registered a
 * callback, each login asks it first; it answers `continueWebLogin` (on to the web page, with a
 * token or login type it may pass) or `cancelLogin`.
 */
internal object PhoneLoginHandler {

    interface ResultCallback {
        fun continueWebLogin(token: String?, preferredLoginType: String?, scopes: Array<String>?): Any?

        fun cancelLogin(): Any?
    }

    private var phoneLoginCallback: ((String) -> Unit)? = null

    /** The pending login's answers, while one waits for the client. */
    @Volatile
    var resultCallback: ResultCallback? = null
        private set

    fun setPhoneLoginCallback(callback: ((String) -> Unit)?) {
        phoneLoginCallback = callback
    }

    /** Hands the login to the client; false when none is registered. */
    fun startLogin(
        scopes: Array<String>,
        web: (token: String?, preferredLoginType: String?, scopes: Array<String>) -> Unit,
        cancel: () -> Unit
    ): Boolean {
        val client = phoneLoginCallback ?: return false
        val asked = scopes
        resultCallback = object : ResultCallback {
            override fun continueWebLogin(token: String?, preferredLoginType: String?, scopes: Array<String>?): Any? {
                resultCallback = null
                web(token, preferredLoginType, scopes ?: asked)
                return Unit
            }

            override fun cancelLogin(): Any? {
                resultCallback = null
                cancel()
                return Unit
            }
        }
        client(JSONObject().put("scopes", JSONArray(scopes.toList())).toString())
        return true
    }
}
