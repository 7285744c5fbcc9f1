/*
 * Wraps the compliance backend's heartbeat and real-name endpoints as coroutine jobs started by
 * runAsync, each reporting its outcome through a TapTapCallback. Requests go through
 * TapComplianceApi.get or post with JSON bodies built by TapJson. Most outcomes are posted to the
 * main thread with dispatchMain, but checkPlay and the early precondition failures call back
 * directly from the async context. The only shared mutable state is the retry counter used by
 * getTokenWithTapToken.
 */
package com.taptap.sdk.compilance.api

import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.request.HeartbeatRequestParams
import com.taptap.sdk.compilance.bean.request.IdentityVerifyRequestParams
import com.taptap.sdk.compilance.bean.request.UpgradeTokenRequestParams
import com.taptap.sdk.compilance.extensions.dispatchMain
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.internal.TapComplianceApi
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.internal.getAuthorization
import com.taptap.sdk.compilance.internal.host
import com.taptap.sdk.compilance.model.PlayLogModel
import com.taptap.sdk.compilance.model.TapLoginModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isTokenExpired
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.login.AccessToken
import kotlinx.coroutines.Job

internal object IdentityVerifyApi {

    /**
     * Retries left for getTokenWithTapToken after an invalid_time server error. It starts at 1 and
     * is reset to 1 whenever a call chain ends, so each chain gets at most one retry. Volatile
     * makes a value written on one worker thread visible to the next.
     */
    @Volatile
    private var tapAuthRequestRetryCount = 1

    /**
     * Posts the current PlayLogModel.sessionId as a heartbeat; the callback is invoked directly,
     * without dispatchMain.
     */
    fun checkPlay(callback: TapTapCallback<CheckPlayResult>): Job {
        return runAsync {
            TapComplianceApi.post<CheckPlayResult>(
                "/anti-addiction/v1/heartbeat",
                params = TapJson.encodeToString(HeartbeatRequestParams(PlayLogModel.sessionId))
            ).onSuccess {
                callback.onSuccess(it)
            }.onFailure { error ->
                if (error.isTokenExpired()) {
                    // On an expired token the callback gets no result at all;
                    // notifyMessageInternal is called instead.
                    TapComplianceInternal.notifyMessageInternal(9001)
                } else {
                    callback.onFail(TapTapException("checkPlay failed, cause=${error.message}"))
                }
            }
        }
    }

    /**
     * The callback may be null, in which case the request still runs and both outcomes are
     * dropped.
     */
    fun requestIdentityVerifyInfoManually(
        name: String,
        idCard: String,
        callback: TapTapCallback<IdentityVerifyState>? = null
    ): Job {
        return runAsync {
            TapComplianceApi.post<IdentityVerifyState>(
                "/real-name/v1/anti-addiction-token-manual",
                params = TapJson.encodeToString(IdentityVerifyRequestParams(name, idCard))
            ).also {
                it.onSuccess { state ->
                    dispatchMain { callback?.onSuccess(state) }
                }

                // exceptionOrNull is non-null exactly when onSuccess did not fire, so only one
                // callback is posted.
                it.exceptionOrNull()?.let { error ->
                    dispatchMain { callback?.onFail(TapTapException("requestIdentityVerifyInfo, cause=${error.message}")) }
                }
            }
        }
    }

    fun requestIdentityVerifyInfoRemotely(callback: TapTapCallback<IdentityVerifyState>): Job {
        return runAsync {
            TapComplianceApi.get<IdentityVerifyState>("/real-name/v1/anti-addiction-token").also {
                it.onSuccess { state ->
                    dispatchMain { callback.onSuccess(state) }
                }.onFailure { error ->
                    dispatchMain {
                        callback.onFail(TapTapException("verify remotely failed, cause=${error.message}"))
                    }
                }
            }
        }
    }

    fun upgradeToken(callback: TapTapCallback<IdentityVerifyState>): Job {
        return runAsync {
            // A null or empty token, or a negative deviceId, is treated as having no legacy token
            // to upgrade.
            val (token, deviceId) = TapComplianceSettings.getCachedLegacyAccessToken()
            if (token.isNullOrEmpty() || deviceId < 0) {
                // This precondition failure is reported on the worker thread, not through
                // dispatchMain.
                callback.onFail(TapTapException("legacy token invalid"))
                return@runAsync
            } else {
                TapLogger.logi("TapComplianceLog", "has cached v1 token")
                TapComplianceApi.post<IdentityVerifyState>(
                    "/real-name/v1/anti-addiction-token-upgrade",
                    params = TapJson.encodeToString(UpgradeTokenRequestParams(token))
                ).also {
                    it.onSuccess { state ->
                        dispatchMain { callback.onSuccess(state) }
                    }.onFailure { error ->
                        dispatchMain {
                            callback.onFail(TapTapException("upgrade token failed, cause=${error.message}"))
                        }
                        // Runs right after the failure callback is queued, so the legacy token for
                        // the current userId is cleared whatever the error was.
                        TapComplianceSettings.clearLegacyCachedToken(TapComplianceInternal.userId)
                    }
                }
            }
        }
    }

    /**
     * Unlike the other methods, this one returns no Job, because it may restart itself once.
     */
    fun getTokenWithTapToken(
        token: AccessToken?,
        callback: TapTapCallback<IdentityVerifyState>
    ) {
        runAsync {
            if (!TapLoginModel.INSTANCE.checkAccessTokenLocally(token)) {
                callback.onFail(TapTapException("no valid access token found"))
                return@runAsync
            }

            // Signs the full GET URL, including client_id, with the token's kid and macKey. A null
            // token or a null signature leaves the headers empty.
            val headers = token?.let {
                val url =
                    "https://$host/real-name/v1/anti-addiction-token-taptap?client_id=${TapComplianceInternal.clientId}"
                val authorization = getAuthorization(url, "GET", it.kid, it.macKey)
                if (authorization == null) {
                    null
                } else {
                    mapOf("Authorization" to authorization)
                }
            } ?: mutableMapOf()
            TapComplianceApi.get<IdentityVerifyState>(
                "/real-name/v1/anti-addiction-token-taptap",
                headers = headers.toMutableMap()
            ).also {
                it.onSuccess { state ->
                    // A success also gives the next independent call its own retry.
                    tapAuthRequestRetryCount = 1
                    dispatchMain { callback.onSuccess(state) }
                }.onFailure { error ->
                    // retry when the server reports invalid_time, as long as retries are left
                    if (error is TapHttpException.ServerError) {
                        if (error.error.error == "invalid_time") {
                            // Example: the counter is 1, and the first invalid_time drops it to 0
                            // and starts a fresh call. If that call also fails, it skips this
                            // branch, resets the counter to 1 and reports the failure.
                            if (tapAuthRequestRetryCount > 0) {
                                tapAuthRequestRetryCount--
                                getTokenWithTapToken(token, callback)
                                // Ends only this attempt. The recursive call's own job delivers
                                // the callback later.
                                return@runAsync
                            }
                        }
                    }

                    // Resets before a final failure so the next independent call again gets one
                    // retry.
                    tapAuthRequestRetryCount = 1
                    dispatchMain { callback.onFail(TapTapException(error.message.orEmpty())) }
                }
            }
        }
    }
}
