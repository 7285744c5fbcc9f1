/*
 * Obtains a device GID through a fixed chain of steps. initialize records the options and
 * publishes any cached GID from storage. It then asks for the region's advertising ID and hands it
 * to ThemisLite, then posts the metadata ThemisLite returns to a query endpoint whose answer
 * replaces the cache. Each step is started from the previous step's callback or coroutine, so the
 * chain is asynchronous and never begins before initialize. regionType chooses both hosts and the
 * advertising-ID source; currentGid is the shared latest value, and each new value is pushed to
 * TapGidService.gidCallbacks.
 */
package com.taptap.sdk.gid.internal

import android.annotation.SuppressLint
import android.content.Context
import com.taptap.sdk.gid.internal.bean.TapGid
import com.taptap.sdk.gid.internal.bean.TapThemisData
import com.taptap.sdk.gid.internal.util.TapOpenlogHelper
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpBackoff
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.themis.lite.ThemisLite
import com.taptap.sdk.themis.lite.ThemisLiteCallback
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

/**
 * TapGid 内部实现
 */
@SuppressLint("StaticFieldLeak", "TooGenericExceptionCaught")
internal object TapTapGidInner {

    /**
     * GID 查询 host
     */
    private const val GID_QUERY_HOST_COM = "gid.tapapis.com"
    private const val GID_QUERY_HOST_COM_RND = "gid.api.xdrnd.com"
    private const val GID_QUERY_HOST_CN = "gid.tapapis.cn"
    private const val GID_QUERY_HOST_CN_RND = "gid.api.xdrnd.cn"

    /**
     * GID 查询地址
     */
    private const val URL_QUERY = "device/v1/query"

    /**
     * Themis 地址
     */
    private const val THEMIS_HOST_COM = "gid-data.tapapis.com"
    private const val THEMIS_HOST_CN = "gid-data.tapapis.cn"

    /**
     * Themis 超时时间（单位：ms）
     */
    private const val THEMIS_INIT_TIME_OUT = 5000L

    /**
     * Codes passed as the first argument of onResult, so listeners can tell a stored GID (1) from
     * one just returned by the server (2).
     */
    const val CALLBACK_CODE_CACHE = 1
    const val CALLBACK_CODE_NETWORK = 2
    const val CALLBACK_CODE_CURRENT = 3

    /**
     * Passed to enqueueResult when the GID query is sent.
     */
    private const val REQUEST_DELAY = 600L

    /**
     * Set to the application context in initialize; it is lateinit, so initGidCache would throw if
     * it were reached before initialize.
     */
    private lateinit var context: Context

    /**
     * Latest known GID, null until a cached or network value is found. It is volatile because it
     * is written by the storage step and by the network coroutine, and may be read from other
     * threads.
     */
    @Volatile
    var currentGid: String? = null

    // 0: CN, 1: IO
    private var regionType: Int = 0

    /**
     * Guards initialize so that only the first call, even across threads, runs the chain.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)

    private var clientId: String = ""

    private var clientToken: String = ""

    /**
     * Built lazily on the first GID query. Its domain is the queryHost of the regionType set by
     * initialize at that moment, and it stays fixed afterwards.
     */
    private val tapHttp: TapHttp by lazy {
        TapHttp.newBuilder(
            "TapSDKCore",
            "4.3.10"
        ).domain(queryHost)
            .build()
    }

    /**
     * Reset in initialize; every cost value in the logs is measured from it.
     */
    private var startTime: Long = System.currentTimeMillis()

    private val queryHost: String
        get() {
            // Region 0 and any unknown value map to the CN host, and 1 maps to the COM host; the
            // RND flag switches both to the rnd domains.
            return if (TapTapKit.isRND) {
                // rnd环境使用rnd域名
                when (regionType) {
                    0 -> {
                        GID_QUERY_HOST_CN_RND
                    }

                    1 -> {
                        GID_QUERY_HOST_COM_RND
                    }

                    else -> {
                        GID_QUERY_HOST_CN_RND
                    }
                }
            } else {
                when (regionType) {
                    0 -> {
                        GID_QUERY_HOST_CN
                    }

                    1 -> {
                        GID_QUERY_HOST_COM
                    }

                    else -> {
                        GID_QUERY_HOST_CN
                    }
                }
            }
        }

    private val themisHost: String
        get() {
            // Uses the same region mapping as queryHost, but has no rnd variant.
            return when (regionType) {
                0 -> {
                    THEMIS_HOST_CN
                }

                1 -> {
                    THEMIS_HOST_COM
                }

                else -> {
                    THEMIS_HOST_CN
                }
            }
        }

    /**
     * Looks up the GID stored for the current region. If there is none, it migrates a value from
     * the deprecated location: clearing it first, then saving it under the region, so the old copy
     * is read only once. Either value found becomes currentGid and is announced with
     * CALLBACK_CODE_CACHE. When nothing is found, no listener is called and currentGid is left as
     * it was.
     */
    private fun initGidCache() {
        // 查询 gid
        val gid = TapGidStorage.getGidFromSp(regionType)
        if (gid.isNullOrEmpty()) {
            val deprecatedGid = TapGidStorage.getDeprecatedSpGid(context)
            if (!deprecatedGid.isNullOrEmpty()) {
                TapGidStorage.clearDeprecatedSpGid(context)
                TapGidStorage.saveGidToSp(regionType, deprecatedGid)
                TapLogger.logd("TapTapGid", "find deprecatedCache: $deprecatedGid")
                TapOpenlogHelper.reportTechnicalLog(
                    "find_deprecated_cache",
                    mapOf("deprecated_cache" to deprecatedGid)
                )

                // notify caches
                currentGid = deprecatedGid
                notifyUpdateCallbacks(CALLBACK_CODE_CACHE, deprecatedGid)
            }
        } else {
            TapLogger.logd("TapTapGid", "find cache: $gid")
            TapOpenlogHelper.reportTechnicalLog("find_cache", mapOf("cache" to gid))

            // notify caches
            currentGid = gid
            notifyUpdateCallbacks(CALLBACK_CODE_CACHE, gid)
        }

        TapOpenlogHelper.reportTechnicalLog("init_gid_cache", mapOf("currentGid" to currentGid))
        TapLogger.logd(
            "TapTapGid",
            "initGidCache currentGid: $currentGid, cost: ${System.currentTimeMillis() - startTime}ms"
        )
    }

    /**
     * Treats advertising IDs made only of zeros and dashes, such as
     * 00000000-0000-0000-0000-000000000000, as unusable. A null input returns false, and a regex
     * failure also returns false.
     */
    private fun isStringMadeOfZeroAndDash(input: String?): Boolean {
        return try {
            val pattern = Regex("^[0\\-]*$")
            input?.matches(pattern) ?: false
        } catch (e: Exception) {
            TapLogger.logd("TapTapGid", e)
            false
        }
    }

    private fun notifyUpdateCallbacks(code: Int, gid: String) {
        TapLogger.logd("TapTapGid", "notifyUpdateCallbacks gid = $gid")
        // Listeners run synchronously on whichever thread called this, either during initialize or
        // in the network coroutine.
        for (callback in TapGidService.gidCallbacks) {
            callback.onResult(code, gid)
        }
    }

    private fun startQueryADID() {
        TapLogger.logd("TapTapGid", "startQueryADID")
        // Region 0 reads the OAID and region 1 reads the GAID. Any other region only logs, so the
        // ThemisLite and GID query steps never start.
        when (regionType) {
            0 -> {
                TapIdentifierUtil.queryOAID { oaid ->
                    val currentADID = if (!oaid.isNullOrEmpty()) {
                        // A missing or all-zero OAID becomes null; a usable one is passed on with
                        // an O: prefix.
                        if (!isStringMadeOfZeroAndDash(oaid)) {
                            "O:$oaid"
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    TapLogger.logd(
                        "TapTapGid",
                        "queryOAID: $currentADID, cost: ${System.currentTimeMillis() - startTime}ms"
                    )
                    TapOpenlogHelper.reportTechnicalLog("query_oaid", mapOf("oaid" to currentADID))
                    startQueryThemisData(currentADID)
                }
            }

            1 -> {
                TapIdentifierUtil.queryGAID { gaid ->
                    val adid = gaid?.androidAdvertiserIdValue
                    // The same rule as the OAID branch, applied to the GAID value with a G:
                    // prefix.
                    val currentADID = if (!adid.isNullOrEmpty()) {
                        if (!isStringMadeOfZeroAndDash(adid)) {
                            "G:$adid"
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    TapLogger.logd(
                        "TapTapGid",
                        "queryGAID: $gaid, cost: ${System.currentTimeMillis() - startTime}ms"
                    )
                    TapOpenlogHelper.reportTechnicalLog("query_gaid", mapOf("gaid" to currentADID))
                    startQueryThemisData(currentADID)
                }
            }

            else -> {
                TapLogger.logd(
                    "TapTapGid",
                    "Wrong configuration [regionType], please check whether the initialization parameter regionType is correct"
                )
                TapOpenlogHelper.reportTechnicalLog(
                    "query_adid_wrong",
                    mapOf("message" to "Wrong configuration RegionType[$regionType]")
                )
            }
        }
    }

    private fun startQueryGid(themisData: TapThemisData?) {
        // Without metadata there is nothing to post. The chain ends here, and the cached GID, if
        // any, stays current.
        if (themisData?.data.isNullOrEmpty()) return

        val postParams = JSONObject()
        postParams.put("platform", "android")
        postParams.put("metadata", themisData?.data)

        // Runs in the application-wide coroutine scope, so the request does not block the
        // ThemisLite callback thread.
        TapTapKit.tapApplicationScope.launch {
            val param: AbsTapHttpParam = tapHttp.postJson(URL_QUERY)
                .addBody(postParams)
                .retryBackoff(TapHttpBackoff.Exponential())
            // The parser turns a null body, or a JSON element that fails to decode, into null.
            // Retries use the exponential backoff set on the param.
            val call = TapHttpCall(
                param,
                TapHttpParser.SdkDefaultParser<TapGid> { element ->
                    if (element != null) {
                        try {
                            TapJson.json.decodeFromJsonElement<TapGid>(element)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    } else {
                        null
                    }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            )
            val result: Result<TapGid> = call.enqueueResult(REQUEST_DELAY)

            result.onSuccess { response ->
                TapLogger.logd(
                    "TapTapGid",
                    "queryGid onSuccess, response = $response, cost: ${System.currentTimeMillis() - startTime}ms",
                )
                val newGid: String? = response.id
                TapOpenlogHelper.reportTechnicalLog(
                    "http_successful",
                    mapOf("data" to response.toString(), "id" to newGid)
                )
                // Only a non-empty id overwrites currentGid and the stored value and notifies
                // listeners; a missing or empty id keeps the cached GID.
                if (!newGid.isNullOrEmpty()) {
                    currentGid = newGid
                    TapGidStorage.saveGidToSp(regionType, newGid)

                    // notify network result
                    notifyUpdateCallbacks(CALLBACK_CODE_NETWORK, newGid)
                }

                TapLogger.logd(
                    "TapTapGid",
                    "queryGid onSuccess, newGid = $newGid, cost: ${System.currentTimeMillis() - startTime}ms",
                )
            }

            // Nothing is changed on failure, so listeners keep whatever cached value they were
            // given.
            result.onFailure { responseError ->
                TapLogger.logd("TapTapGid", "queryGid onError, responseError = $responseError")
                TapOpenlogHelper.reportTechnicalLog(
                    "http_failure",
                    mapOf("throwable" to responseError.message.toString())
                )
            }
        }
    }

    private fun startQueryThemisData(currentADID: String?) {
        TapLogger.logd("TapTapGid", "startQueryThemisData currentADID: $currentADID")
        val themisLiteCallback: ThemisLiteCallback = object : ThemisLiteCallback {
            override fun getThemisOAID(themisOAID: String?) {
                TapLogger.logd("TapTapGid", "ThemisRemote getThemisOAID: $themisOAID")
            }

            override fun getThemisOneIDData(tapThemisDataJson: String?) {
                TapLogger.logd(
                    "TapTapGid",
                    "ThemisRemote getThemisOneIDData: $tapThemisDataJson, cost: ${System.currentTimeMillis() - startTime}ms"
                )
                // A null payload ends the chain. An empty or undecodable payload is passed on as
                // null, which startQueryGid then ignores.
                tapThemisDataJson?.let {
                    val themisData: TapThemisData? = if (it.isNotEmpty()) {
                        try {
                            TapJson.json.decodeFromString<TapThemisData?>(it)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    } else {
                        null
                    }
                    // next, start query gid
                    startQueryGid(themisData)
                }
            }
        }
        // Sends the advertising ID and the current GID, each as an empty string when absent, plus
        // two flags derived from regionType. Results come back through themisLiteCallback, and the
        // GID query starts from there.
        ThemisLite.InitThemis(
            themisHost,
            themisLiteCallback,
            THEMIS_INIT_TIME_OUT,
            currentADID ?: "",
            currentGid ?: "",
            regionType == 0,
            regionType == 1
        )
    }

    fun initialize(context: Context, baseOptions: TapTapSdkBaseOptions) {
        if (!initialized.compareAndSet(false, true)) return

        TapLogger.logd("TapTapGid", "initialize start")
        TapOpenlogHelper.reportTechnicalLog(
            "initialize",
            mapOf(
                "clientId" to baseOptions.clientId,
                "clientToken" to baseOptions.clientToken,
                "regionType" to baseOptions.regionType.toString(),
                "preferredLanguage" to baseOptions.preferredLanguage
            )
        )
        startTime = System.currentTimeMillis()
        // Keeps the application context rather than the one passed in, because this object lives
        // for the whole process. ThemisLite is given the same context.
        this.context = context.applicationContext
        ThemisLite.appContext = this.context
        this.clientId = baseOptions.clientId
        this.clientToken = baseOptions.clientToken
        // regionType must be set before initGidCache and startQueryADID, which both read it.
        this.regionType = baseOptions.regionType

        // initialize gid cache
        TapTapGidInner.initGidCache()
        // query current ADID
        TapTapGidInner.startQueryADID()

        TapLogger.logd(
            "TapTapGid",
            "initialize end, cost: ${System.currentTimeMillis() - startTime}ms"
        )
    }
}
