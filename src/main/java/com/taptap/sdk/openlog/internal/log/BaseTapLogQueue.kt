/*
 * Buffers log entries in a persistent store and uploads them in batches as one protobuf message
 * posted over HTTP. add persists each entry and, once the SDK is initialized, either flushes at
 * once when 50 or more entries are accumulated or schedules a single delayed flush on the
 * one-thread executor. flushAndWait takes a batch from the store, reports it and passes the
 * outcome to clearInFlightAndStats, then queues a follow-up flush if enough entries remain.
 * scheduledFuture is the shared state: null means no flush is pending. Subclasses supply host,
 * urlPath and tag.
 */
package com.taptap.sdk.openlog.internal.log

import androidx.annotation.WorkerThread

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapLogInterceptor
import com.taptap.sdk.kit.internal.http.toOpenLogCall
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.store.TapDataStore
import com.taptap.sdk.openlog.internal.TapOpenlogInner
import com.taptap.sdk.openlog.internal.bean.TapLogGroup

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.protobuf.ProtoBuf

internal abstract class BaseTapLogQueue {

    /**
     * Lazy, so the abstract tag is read only after the subclass is constructed and each subclass
     * gets its own store name.
     */
    private val store by lazy {
        TapDataStore<TapLogStoreBean>(TapTapKit.context, "${tag}_persistedData", 1000, 1024 * 1024 * 10.toLong())
    }

    /**
     * Volatile because flushAndWait reads and writes it on the executor thread without taking the
     * lock used in add.
     */
    @Volatile
    private var scheduledFuture: ScheduledFuture<*>? = null

    private val flushRunnable = Runnable {
        // Cleared before flushing, so entries added during the flush can schedule a new delayed
        // flush.
        scheduledFuture = null
        flushAndWait()
    }

    /**
     * Lazy, since host is abstract and only resolvable after construction.
     */
    private val http by lazy {
        TapHttp.newBuilder("TapSDKCore", "4.3.10").domain(host)
            .signHandler(TapHttpSignOpenlog())
            .compressHandler(TapHttpCompressLz4())
            .debugLogLevel(TapLogInterceptor.Level.HEADERS)
            .setTechnicalLogEnable(false)
            .build()
    }

    @WorkerThread
    fun add(data: TapLogStoreBean) {
        // Stored even before initialization, so early entries are kept and sent by a later flush.
        store.addData(data)
        if (!TapOpenlogInner.isInitialized()) {
            return
        }
        // With the threshold at 50, the entry that brings the count to 50 flushes synchronously on
        // the calling worker thread.
        if (store.getAccumulatedDataCount() >= NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER) {
            flushAndWait()
        } else synchronized(this) {
            if (scheduledFuture == null) {
                scheduledFuture =
                    singleThreadExecutor.schedule(flushRunnable, FLUSH_PERIOD_IN_SECONDS.toLong(), TimeUnit.SECONDS)
            }
        }
    }

    internal fun flush() {
        TapLogger.logd(tag, "flush")
        // Runs on the executor, so a manual flush never overlaps a scheduled one.
        singleThreadExecutor.execute {
            flushAndWait()
        }
    }

    @WorkerThread
    protected fun flushAndWait() {
        val dataToFlush = store.obtainData()

        if (dataToFlush.isEmpty()) {
            return
        }

        try {
            val success = report(dataToFlush)
            if (success) {
                if (TapTapKit.isRND) {
                    val stringBuilder = StringBuilder()
                    stringBuilder.append("TapOpenlog report ${dataToFlush.size} logs \u2193 \u2193 \u2193\n")
                    for (tapLogStoreBean in dataToFlush) {
                        val json = TapJson.encodeToString(tapLogStoreBean)
                        stringBuilder.append("$json\n")
                    }
                    TapLogger.logd(tag, stringBuilder.toString())
                }
                // false marks the batch as delivered.
                store.clearInFlightAndStats(false)
                // Enough logs are still pending: flush again right away
                if (store.getAccumulatedDataCount() >= NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER && scheduledFuture == null) {
                    // A delay of 0 queues the next flush behind the current task on the same
                    // thread.
                    scheduledFuture = singleThreadExecutor.schedule(flushRunnable, 0, TimeUnit.SECONDS)
                }
            } else {
                TapLogger.logd(tag, "report failure\n$dataToFlush")
                // true marks the batch as failed.
                store.clearInFlightAndStats(true)
            }
        } catch (e: Exception) {
            TapLogger.logd(tag, "report failure", e)
            store.clearInFlightAndStats(true)
        }
    }

    abstract val host: String
    abstract val urlPath: String
    abstract val tag: String

    /**
     * One thread serializes all flushes; threads are named from the tag plus a counter, such as
     * "{tag}Task #1".
     */
    internal val singleThreadExecutor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor(object : ThreadFactory {

            private val count = AtomicInteger(1)

            override fun newThread(r: Runnable): Thread {
                return Thread(r, "${tag}Task #${count.getAndIncrement()}")
            }
        })

    @WorkerThread
    protected fun report(data: List<TapLogStoreBean>): Boolean {
        TapLogger.logd(tag, "report start ${data.size} logs")
        val logGroup = TapLogGroup()
        logGroup.logs.addAll(data.map { it.log })
        val result = http.postProtobuf(urlPath) {
            ProtoBuf.encodeToByteArray(logGroup)
        }.toOpenLogCall().executeResult()
        return result.isSuccess
    }

    companion object {
        private const val FLUSH_PERIOD_IN_SECONDS = 15
        private const val NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER = 50
    }

}
