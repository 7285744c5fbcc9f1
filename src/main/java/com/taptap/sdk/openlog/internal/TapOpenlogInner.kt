/*
 * Builds log records for business and technology events and hands each one to the matching queue
 * on that queue's single-thread executor. init stores the client id, token and region on its first
 * call only, then flushes both queues. logInner picks the queue by event type; on the executor a
 * TapLogStoreBean is built whose TapLog content merges filtered args, general properties, a fresh
 * t_log_id, dynamic properties and the action, with later sources replacing earlier values for the
 * same key. Technology records carry the filtered args as one JSON string under "args" instead.
 * Exceptions while building or queueing are logged, not rethrown.
 */
package com.taptap.sdk.openlog.internal

import android.annotation.SuppressLint
import androidx.annotation.WorkerThread
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.openlog.internal.bean.TapLog
import com.taptap.sdk.openlog.internal.bean.TapLogContent
import com.taptap.sdk.openlog.internal.log.TapLogStoreBean
import com.taptap.sdk.openlog.internal.log.business.TapLogBusinessQueue
import com.taptap.sdk.openlog.internal.log.technology.TapLogTechnologyQueue
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
internal object TapOpenlogInner {
    private const val TAG = "TapTapOpenlog"
    private val initialized = AtomicBoolean(false)
    var clientId = ""
    var clientToken = ""
    var regionType = 0
    /**
     * Computed once on first use, so every record shares the same general properties for the life
     * of the process.
     */
    private val generalParameter: Map<String, String> by lazy {
        TapOpenlogParameterKit.INSTANCE.obtainGeneralProperties(TapTapKit.context)
    }

    @Synchronized
    fun init(clientId: String, clientToken: String, regionType: Int) {
        // A repeat call returns here without changing the stored values or flushing again.
        if (!initialized.compareAndSet(false, true)) {
            return
        }
        this.clientId = clientId
        this.clientToken = clientToken
        this.regionType = regionType
        // Both queues are flushed only on the first call, after the fields above are set.
        TapLogBusinessQueue.flush()
        TapLogTechnologyQueue.INSTANCE.flush()
        TapLogger.logd(
            TAG,
            "initialized\nclientId = $clientId, regionType = $regionType"
        )
    }

    fun isInitialized() = initialized.get()

    /**
     * Runs on the business queue's executor; args become individual content entries.
     */
    @WorkerThread
    private fun buildBusinessBean(
        sdkProjectName: String,
        sdkProjectVersion: String,
        action: String,
        args: Map<*, *>?
    ): TapLogStoreBean {
        val currentTimeMillis = System.currentTimeMillis()
        // Whole seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
        val log = TapLog((currentTimeMillis / 1000).toInt())
        // Insertion order decides content order; a later put with an existing key replaces the
        // value but keeps the key's first position.
        val map = LinkedHashMap<String, String?>()
        // Example: {"a":"x", 1:"y", "":"z", "b":2, "c":null} keeps only a=x and c=null.
        args?.run {
            // only non-empty String keys with String or null values are kept
            entries
                .filter { it.key is String }
                .map { it.key as String to it.value }
                .filter { it.first.isNotEmpty() }
                .filter { it.second == null || it.second is String }
                .forEach {
                    map[it.first] = it.second as String?
                }
        }
        // General properties override any arg with the same key.
        generalParameter.keys.forEach { key ->
            map[key] = generalParameter[key]
        }
        // The same id goes into the content and into the store bean.
        val tLogId = UUID.randomUUID().toString()
        map["t_log_id"] = tLogId
        TapOpenlogParameterKit.INSTANCE.obtainDynamicProperties(
            TapTapKit.context,
            sdkProjectName,
            sdkProjectVersion
        ).forEach {
            map[it.key] = it.value
        }
        // Put last, so it overrides any arg or property named "action".
        map["action"] = action
        map.keys.forEach {
            log.content.add(TapLogContent(it, map[it]))
        }
        return TapLogStoreBean(
            action,
            currentTimeMillis,
            tLogId,
            log
        )
    }

    /**
     * Same as buildBusinessBean except that args are kept apart from the other keys.
     */
    @WorkerThread
    @Throws(JSONException::class)
    private fun buildTechnologyBean(
        sdkProjectName: String,
        sdkProjectVersion: String,
        action: String,
        args: Map<*, *>?
    ): TapLogStoreBean {
        val currentTimeMillis = System.currentTimeMillis()
        val log = TapLog((currentTimeMillis / 1000).toInt())
        val map = LinkedHashMap<String, String?>()
        // With org.json, putting a null value removes the key, so null-valued args are left out of
        // the JSON.
        val jsonObject = JSONObject()
        args?.run {
            // only non-empty String keys with String or null values are kept
            entries
                .filter { it.key is String }
                .map { it.key as String to it.value }
                .filter { it.first.isNotEmpty() }
                .filter { it.second == null || it.second is String }
                .forEach {
                    jsonObject.put(it.first, it.second)
                }
        }
        // Args are not in this map, so they cannot collide with general or dynamic properties.
        generalParameter.keys.forEach { key ->
            map[key] = generalParameter[key]
        }
        val tLogId = UUID.randomUUID().toString()
        map["t_log_id"] = tLogId
        TapOpenlogParameterKit.INSTANCE.obtainDynamicProperties(
            TapTapKit.context,
            sdkProjectName,
            sdkProjectVersion
        ).forEach {
            map[it.key] = it.value
        }
        map["action"] = action
        map.keys.forEach {
            log.content.add(TapLogContent(it, map[it]))
        }
        // Always the last entry, and "{}" when args is null or nothing passes the filter.
        log.content.add(TapLogContent("args", jsonObject.toString()))
        return TapLogStoreBean(
            action,
            currentTimeMillis,
            tLogId,
            log
        )
    }

    fun logInner(
        eventType: TapOpenlogType,
        sdkProject: String,
        sdkProjectVersion: String,
        action: String,
        argMap: Map<*, *>?
    ) {
        // Any other type yields no queue, and the method returns without logging.
        val queue = when (eventType) {
            TapOpenlogType.Business -> TapLogBusinessQueue
            TapOpenlogType.Technology -> TapLogTechnologyQueue.INSTANCE
            else -> null
        }
        val executor = queue?.singleThreadExecutor ?: return
        // Building and adding both run on the queue's single-thread executor, so the caller does
        // not wait and records for one queue are handled in submission order.
        executor.execute {
            try {
                when (eventType) {
                    TapOpenlogType.Business ->
                        TapLogBusinessQueue.add(
                            buildBusinessBean(
                                sdkProject,
                                sdkProjectVersion,
                                action,
                                argMap
                            )
                        )
                    TapOpenlogType.Technology ->
                        TapLogTechnologyQueue.INSTANCE.add(
                            buildTechnologyBean(
                                sdkProject,
                                sdkProjectVersion,
                                action,
                                argMap
                            )
                        )
                }
            } catch (e: Exception) {
                // The exception is logged and swallowed so the failure stops only this record.
                TapLogger.loge(TAG, throwable = e)
            }
        }
    }
}
