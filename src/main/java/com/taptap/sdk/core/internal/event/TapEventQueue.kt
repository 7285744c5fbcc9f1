/*
 * Buffers analytics events in a persisted store and uploads them as one JSON batch to a host
 * chosen by the SDK region. add stores each event, then either uploads at once on the caller's
 * thread when the stored count reaches 50, or arms a 15-second timer on a one-thread scheduler.
 * flush queues the same upload on that scheduler. scheduledFuture is the shared marker for a
 * pending run: it is set when a timer is armed and cleared by the timer's own runnable. After a
 * successful upload, a remaining backlog of 50 or more queues another immediate run.
 */
package com.taptap.sdk.core.internal.event

import android.net.Uri
import androidx.annotation.WorkerThread
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.uitl.TapOpenlogHelper
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapLogInterceptor
import com.taptap.sdk.kit.internal.http.executeResult
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpSign
import com.taptap.sdk.kit.internal.http.toEventCall
import com.taptap.sdk.kit.internal.store.TapDataStore
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * event 队列 如果当前队列中达到一定数量或者定时 flush 到服务器
 */
internal object TapEventQueue {

    /**
     * Holds the pending timed or zero-delay run; null means add or a finished upload may schedule
     * a new one.
     */
    private var scheduledFuture: ScheduledFuture<*>? = null
    private const val HOST_CN = "e.tapdb.net"
    private const val HOST_IO = "e.tapdb.ap-sg.tapapis.com"
    private const val URL_PATH = "v2/batch"
    private const val NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER = 50
    private const val FLUSH_PERIOD_IN_SECONDS = 15

    /**
     * Clears scheduledFuture before uploading so that events added from now on can arm a fresh
     * timer; without this reset no further timed flush would ever be scheduled.
     */
    private val flushRunnable = Runnable {
        scheduledFuture = null
        flushAndWait()
    }

    /**
     * One worker thread runs every timed and queued flush in submission order, so those runs never
     * overlap each other; thread names carry a counter starting at 1.
     */
    @JvmStatic
    internal val singleThreadExecutor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor(object : ThreadFactory {
            private val count = AtomicInteger(1)

            override fun newThread(r: Runnable): Thread {
                return Thread(r, "TapEventLoggerTask #" + count.getAndIncrement())
            }
        })

    private val store by lazy {
        TapDataStore<TapEventBean>(
            TapTapKit.context,
            "TapEvent_persistedData",
            1000,
            (1024 * 1024 * 10).toLong()
        )
    }

    /**
     * Built once on first use, so the domain is the region's host at that moment; a later region
     * change does not move this client, though getHost is still asked again for the logged URL.
     */
    private val http by lazy {
        TapHttp.newBuilder("TapSDKCore", "4.3.10")
            .domain(getHost())
            .signHandler(TapHttpSign.None())
            .debugLogLevel(TapLogInterceptor.Level.HEADERS)
            .setTechnicalLogEnable(true)
            .build()
    }

    /**
     * Region 0 and any value other than 1 select HOST_CN; only 1 selects HOST_IO.
     */
    fun getHost(): String {
        return when (TapTapSdkInner.getSdkOptions().region) {
            0 -> {
                HOST_CN
            }
            1 -> {
                HOST_IO
            }
            else -> {
                HOST_CN
            }
        }
    }

    @JvmStatic
    @WorkerThread
    fun add(event: TapEventBean) {
        // Stored first, so the count checked next already includes this event.
        store.addData(event)
        // Example: with 49 events already stored, this 50th one makes the count 50, and the upload
        // runs synchronously here on the calling thread instead of on singleThreadExecutor.
        if (store.getAccumulatedDataCount() >= NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER) {
            flushAndWait()
        } else if (scheduledFuture == null) {
            scheduledFuture = singleThreadExecutor.schedule(
                flushRunnable,
                FLUSH_PERIOD_IN_SECONDS.toLong(),
                TimeUnit.SECONDS
            )
        }
    }

    @JvmStatic
    @WorkerThread
    fun flushAndWait() {
        TapLogger.logd(TAG, "flushAndWait start")
        val reportedEvents = store.obtainData()
        // When obtainData yields an empty list, nothing is sent and the store is not touched.
        if (reportedEvents.isEmpty()) {
            TapLogger.logd(TAG, "reportedEvents.isEmpty() , flushAndWait end")
            return
        }
        TapLogger.logi("TapTapSdk", "TapEvent flush events start")
        // The UUID and full URL feed only the technical log below; the request itself goes to
        // URL_PATH on the domain fixed in http.
        val requestUUID = UUID.randomUUID().toString()
        val url = Uri.Builder()
            .scheme("https")
            .authority(getHost())
            .path(URL_PATH)
            .toString()
        val body = JSONObject()
        val array = JSONArray()
        // Each event contributes only its properties object, in the order obtainData returned
        // them, under the body key data.
        for (tapEventBean in reportedEvents) {
            array.put(tapEventBean.properties)
        }
        body.put("data", array)
        TapOpenlogHelper.reportTechnicalLog("core__http_execute") {
            mapOf(
                "url" to url,
                "method" to "POST",
                "requestUUID" to requestUUID
            )
        }
        http.postJson(URL_PATH)
            .addBody(body).toEventCall().executeResult { response ->
                try {
                    val logBuilder = StringBuilder()
                    logBuilder.append("TapTapEvent report " + reportedEvents.size + " logs ↓ ↓ ↓\n")
                    for (event in reportedEvents) {
                        logBuilder.append(event.properties.toString() + "\n")
                    }
                    TapLogger.logi("TapTapSdk", logBuilder.toString())
                } catch (ignore: Exception) {
                }
                // false is passed on success; the failure branch below passes true instead.
                store.clearInFlightAndStats(false)
                // If 50 or more events are still counted and nothing is pending, a zero-delay run
                // is queued on the executor, so the backlog goes out in further batches without
                // waiting for new adds.
                if (store.getAccumulatedDataCount()
                    >= NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER && scheduledFuture == null
                ) {
                    scheduledFuture = singleThreadExecutor.schedule(
                        flushRunnable,
                        0,
                        TimeUnit.SECONDS
                    )
                }
            }.exceptionOrNull()?.let {
                // No retry is scheduled here; another upload happens only when a later add, timer
                // or flush call reaches flushAndWait.
                store.clearInFlightAndStats(true)
                TapLogger.loge(msg = "TapTapSdk report failure, Wait for the next event and try again.")
            }
    }

    internal fun flush() {
        // Unlike the threshold path in add, this hands the upload to singleThreadExecutor and
        // returns immediately, serialising it with timer runs.
        singleThreadExecutor.execute { flushAndWait() }
    }

    private const val TAG = "TapEventQueue"
}
