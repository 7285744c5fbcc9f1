/*
 * Keeps the server-provided gatekeeper configuration that decides whether automatic events and the
 * heartbeat are on, backed by a SharedPreferences cache. initialize opens the preferences and
 * loads the cached value, or a default with both switches on, into tapGatekeeper. queryGatekeeper
 * then posts app identity to the server on the application coroutine scope. On success or an
 * invalid_client error it replaces tapGatekeeper, writes it back to the cache and runs the
 * caller's callback. isAutoEventEnable and isHeartbeatEnable read whatever tapGatekeeper holds at
 * call time, and initialize must run before the cache helpers, which throw otherwise.
 */
package com.taptap.sdk.core.internal

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.taptap.sdk.core.internal.bean.TapGatekeeper
import com.taptap.sdk.core.internal.bean.TapGatekeeperCheck
import com.taptap.sdk.core.internal.bean.TapGatekeeperSwitch
import com.taptap.sdk.core.internal.event.putProperty
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpBackoff
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.utils.TapSignKit
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

internal object TapGatekeeperManager {

    private const val TAG = "TapGatekeeperManager"

    private const val GATEKEEPER_SP_NAME = "com.taptap.sdk.GATEKEEPER_SETTING"

    private const val KEY_GATEKEEPER = "key_gatekeeper"

    private const val URL_GATEKEEPER = "sdk-core/v1/gatekeeper"

    private lateinit var gatekeeperPref: SharedPreferences

    /**
     * Set once by initialize; the cache read and write helpers throw TapSdkNotInitializedException
     * while it is false.
     */
    private val isInitialized = AtomicBoolean(false)

    /**
     * Used when no cache exists or it cannot be parsed, so both features start out enabled before
     * the server answers.
     */
    private val defaultGatekeeper = TapGatekeeper(
        TapGatekeeperCheck(true),
        TapGatekeeperSwitch(autoEvent = true, heartbeat = true)
    )

    /**
     * Replaced by initialize from the cache and by queryGatekeeper from the server; read by the
     * two enable checks.
     */
    var tapGatekeeper: TapGatekeeper = defaultGatekeeper

    private val tapHttp: TapHttp by lazy {
        TapHttp.newBuilder(
            "TapSDKCore",
            "4.3.10"
        ).build()
    }

    /**
     * Reads the package name and signing signature through TapTapSdkInner, so its application
     * context must already be set or these calls throw before anything is launched. runnable runs
     * on the coroutine only after tapGatekeeper has been updated; other failures leave state
     * unchanged and do not call it.
     */
    fun queryGatekeeper(runnable: () -> Unit) {
        val params = JSONObject()
        params.putProperty("platform", "android")
        params.putProperty(
            "package_name",
            TapTapSdkInner.getApplicationContext().packageName
        )
        params.putProperty(
            "package_sign",
            TapSignKit.getSign(TapTapSdkInner.getApplicationContext())
        )
        TapTapKit.tapApplicationScope.launch {
            val tapHttpRequest = tapHttp.postJson(URL_GATEKEEPER).addBody(params)
                .retryBackoff(TapHttpBackoff.Exponential())
            val tapHttpCall = TapHttpCall(
                tapHttpRequest,
                TapHttpParser.SdkDefaultParser<TapGatekeeper> { element ->
                    element?.let {
                        try {
                            TapJson.json.decodeFromJsonElement<TapGatekeeper>(it)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(tapHttpRequest.backoffHandler)
            )
            tapHttpCall.enqueueResult(600).onSuccess {
                val check = it.check
                // A missing check or a pkg value other than true only logs an error; the server
                // configuration is still applied below.
                if (check == null || check.pkg != true) {
                    Log.e(
                        "TapTapSdk",
                        TapLogger.buildWrapString(
                            "\n" +
                                    "Initial registration verification error" +
                                    ", please check the client id、client token or application package name and signature\n"
                        )
                    )
                }
                tapGatekeeper = it
                // Persisting here lets the next initialize start from this server value instead of
                // the default.
                writeGatekeeperToCache()
                TapLogger.logi(
                    "TapTapSdk",
                    "Refreshes the startup status of the module based on the server configuration\n" +
                            "$tapGatekeeper"
                )
                runnable.invoke()
            }.onFailure {
                if (it is TapHttpException.ServerError) {
                    // Only the invalid_client error code resets the configuration; any other
                    // server error or non-server failure is ignored.
                    when (it.error.error) {
                        "invalid_client" -> {
                            // Uses the no-argument TapGatekeeper; if its switch is null, both
                            // enable checks return false.
                            tapGatekeeper = TapGatekeeper()
                            writeGatekeeperToCache()
                            TapLogger.logw(
                                "TapTapSdk",
                                "Refreshes the startup status of the module based on the server error[${it.error.description}]\n" +
                                        "$tapGatekeeper"
                            )
                            runnable.invoke()
                        }
                    }
                }
            }

        }
    }

    /**
     * An absent or empty stored string, or JSON that fails to decode, falls back to
     * defaultGatekeeper; an exception thrown elsewhere in the block is logged and leaves
     * tapGatekeeper as it was.
     */
    private fun readGatekeeperFromCache() {
        validateInitialized()
        runCatching {
            val gatekeeperStr = gatekeeperPref.getString(KEY_GATEKEEPER, "")
            gatekeeperStr?.takeUnless { it.isEmpty() }?.let {
                try {
                    TapJson.json.decodeFromString<TapGatekeeper>(it)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
            } ?: defaultGatekeeper
        }.onSuccess {
            tapGatekeeper = it
        }.onFailure {
            TapLogger.loge(TAG, throwable = it)
        }
    }

    private fun validateInitialized() {
        if (!isInitialized.get()) {
            throw TapSdkNotInitializedException("The $TAG has not been initialized successfully")
        }
    }

    /**
     * Encodes the current tapGatekeeper; on an encoding error it logs and passes null, which the
     * SharedPreferences editor treats as removing the key. apply writes to disk asynchronously.
     */
    private fun writeGatekeeperToCache() {
        validateInitialized()
        try {
            gatekeeperPref.edit().putString(
                KEY_GATEKEEPER,
                try {
                    TapJson.json.encodeToString(tapGatekeeper)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
            ).apply()
        } catch (e: Exception) {
            TapLogger.loge(TAG, throwable = e)
        }
    }

    internal fun initialize(context: Context) {
        // compareAndSet lets only the first call proceed, so later calls keep the preferences and
        // the value loaded the first time.
        if (!isInitialized.compareAndSet(false, true)) {
            return
        }
        TapLogger.logi(
            "TapTapSdk",
            "TapGatekeeper initialize start"
        )
        gatekeeperPref = context.getSharedPreferences(GATEKEEPER_SP_NAME, Context.MODE_PRIVATE)
        readGatekeeperFromCache()
        TapLogger.logi(
            "TapTapSdk",
            "TapGatekeeper initialize end\n" +
                    "GatekeeperCache = $tapGatekeeper"
        )
    }

    /**
     * True only when a switch is present and autoEvent is exactly true; a null switch or null flag
     * gives false.
     */
    fun isAutoEventEnable(): Boolean {
        return tapGatekeeper.switch?.autoEvent == true
    }

    fun isHeartbeatEnable(): Boolean {
        return tapGatekeeper.switch?.heartbeat == true
    }

}
