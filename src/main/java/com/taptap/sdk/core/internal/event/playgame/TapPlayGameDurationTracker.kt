/*
 * Measures foreground play time for the device and for each user, and reports it as predefined
 * events. Public calls and lifecycle callbacks only post messages to a dedicated handler thread.
 * PlayGameMessageHandler handles them there and calls back into appendDurationToStore and the send
 * methods, which assert they are off the main thread. Start times are shared across threads as
 * volatile fields, where -1 means not running. initializeIfNotInitialized must run first: until
 * then the store is null, every store call is skipped, and any flushed time is lost.
 */
package com.taptap.sdk.core.internal.event.playgame

import android.content.Context
import android.os.Bundle
import android.os.HandlerThread
import androidx.annotation.WorkerThread
import com.taptap.sdk.core.internal.TapCoreKit
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.event.TapPredefinedEvents
import com.taptap.sdk.core.internal.uitl.TapOpenlogHelper
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleCallbacks
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker
import java.util.concurrent.atomic.AtomicBoolean

object TapPlayGameDurationTracker {

    private const val TAG = "TapEventPlayGameTracker"

    /**
     * PlayGameMessageHandler switches on these codes, so the codes must stay distinct.
     */
    internal const val MESSAGE_CODE_TIMER = 17

    internal const val MESSAGE_CODE_START = 18

    internal const val MESSAGE_CODE_STOP = 19

    internal const val MESSAGE_CODE_TRACK = 20

    internal const val MESSAGE_DATA_ONLY_USER = "only_user"

    internal const val MESSAGE_DATA_TIME = "time"

    internal const val MESSAGE_DATA_USERID = "userId"

    /**
     * Delay in milliseconds between intermediate flushes.
     */
    internal const val MESSAGE_TIME_INTERVAL = 3_000L

    /**
     * Null until initialization. Every use goes through a safe call.
     */
    private var playGameDurationStore: TapPlayGameDurationStore? = null

    private val isInitialized = AtomicBoolean(false)

    private val autoEventEnable = AtomicBoolean(false)

    /**
     * Written by setUserId on the caller's thread and read on the handler thread.
     */
    internal var currentUserId: String? = null

    @Volatile
    internal var deviceStartTime: Long = -1

    @Volatile
    internal var userStartTime: Long = -1

    /**
     * The thread starts when the handler is first used and is never quit here.
     */
    private val handler by lazy {
        HandlerThread("TapEventPlayGameTask").also { it.start() }.let {
            PlayGameMessageHandler(it.looper)
        }
    }

    @WorkerThread
    internal fun appendDurationToStore(userId: String?) {
        TapCoreKit.assertIsNotMainThread()

        val nowTime = System.currentTimeMillis()
        // Example: with the start at 10 000 and now at 13 000, 3 000 is added and the start moves
        // to 13 000, so the next flush counts only from here. A start of -1 fails the check, so
        // nothing is added.
        val deviceDuration = nowTime - deviceStartTime
        if (deviceStartTime > 0 && deviceDuration > 0) {
            deviceStartTime = nowTime

            playGameDurationStore?.appendDeviceDuration(deviceDuration)
        }

        val userDuration = nowTime - userStartTime
        // User time is added only for a non-empty id and a running user start.
        if (!userId.isNullOrEmpty() && userStartTime > 0 && userDuration > 0) {
            userStartTime = nowTime
            playGameDurationStore?.appendUserDuration(userId, userDuration)
        }

        // This write is unforced, so disk writes happen at most once per 30 s.
        playGameDurationStore?.syncStore()
    }

    private fun handleAppOnBackground() {
        TapLogger.logd(TAG, "handleAppOnBackground")
        // While auto events are off, tracking stays stopped.
        if (!autoEventEnable.get()) return
        handlerSendStopMessage()
        // Removing pending TIMER messages ends the loop in which TIMER reschedules itself.
        handler.removeMessages(MESSAGE_CODE_TIMER)
    }

    private fun handleAppOnForeground() {
        TapLogger.logd(TAG, "handleAppOnForeground")
        if (!autoEventEnable.get()) return
        handlerSendStartMessage()
        handlerSendTimerMessage()
    }

    private fun handlerSendStartMessage() {
        val msg = handler.obtainMessage()
        msg.what = MESSAGE_CODE_START
        // The time is taken when the message is sent, not when it is handled, so queue delay does
        // not shorten the span.
        msg.data = Bundle().also { bundle -> bundle.putLong(MESSAGE_DATA_TIME, System.currentTimeMillis()) }
        handler.sendMessage(msg)
    }

    private fun handlerSendStopMessage() {
        val msg = handler.obtainMessage()
        msg.what = MESSAGE_CODE_STOP
        msg.data = Bundle().also { bundle -> bundle.putLong(MESSAGE_DATA_TIME, System.currentTimeMillis()) }
        handler.sendMessage(msg)
    }

    private fun handlerSendTimerMessage() {
        // Removing first keeps a single pending timer, so repeated calls do not speed up flushing.
        handler.removeMessages(MESSAGE_CODE_TIMER)
        handler.sendEmptyMessageDelayed(MESSAGE_CODE_TIMER, MESSAGE_TIME_INTERVAL)
    }

    private fun handlerSendTrackMessage(userId: String?, onlyUser: Boolean = false) {
        val msg = handler.obtainMessage()
        msg.what = MESSAGE_CODE_TRACK
        msg.data = Bundle().also { bundle ->
            bundle.putString(MESSAGE_DATA_USERID, userId)
            bundle.putBoolean(MESSAGE_DATA_ONLY_USER, onlyUser)
        }

        handler.sendMessage(msg)
    }

    @WorkerThread
    internal fun sendDeviceDuration() {
        TapCoreKit.assertIsNotMainThread()

        val app = TapTapSdkInner.getApplicationContext()
        // With no network, the totals are kept and force-written so a later call can report them.
        if (NetworkUtil.isNetworkAvailable(app)) {
            // If there is no store, 0 is reported.
            val duration = playGameDurationStore
                ?.playGameDurationBean?.deviceDuration ?: 0L

            TapPredefinedEvents.trackDevicePlayGame(duration)
            // Reporting and resetting run on the same thread with no flush between them, so no
            // time is lost between the report and the reset.
            playGameDurationStore?.resetDeviceStore()
        } else {
            playGameDurationStore?.syncStore(true)
        }
    }

    @WorkerThread
    internal fun sendUserDuration() {
        TapCoreKit.assertIsNotMainThread()

        val app = TapTapSdkInner.getApplicationContext()
        if (NetworkUtil.isNetworkAvailable(app)) {
            val userDuration = playGameDurationStore
                ?.playGameDurationBean?.userDuration

            TapPredefinedEvents.trackUserPlayGame(userDuration)
            // This clears the entries of every user, not only the current one.
            playGameDurationStore?.resetUserStore()
        } else {
            playGameDurationStore?.syncStore(true)
        }
    }

    private val lifecycleCallbacks = object : TapActivityLifecycleCallbacks {
        override fun onBackground(context: Context) {
            super.onBackground(context)

            TapOpenlogHelper.reportTechnicalLog("event__background")

            handleAppOnBackground()
        }

        override fun onForeground(context: Context) {
            super.onForeground(context)

            TapOpenlogHelper.reportTechnicalLog("event__foreground")

            handleAppOnForeground()
        }
    }

    fun initializeIfNotInitialized() {
        // Only the first caller gets past this check; later calls return at once.
        if (!isInitialized.compareAndSet(false, true)) {
            return
        }

        TapLogger.logd(TAG, "initialize start")
        playGameDurationStore = TapPlayGameDurationStore()

        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        // autoEventEnable is not checked here. No TIMER message is sent either, so intermediate
        // flushes wait for a later foreground or for setAutoEventEnable(true).
        if (TapActivityLifecycleTracker.isAppForeground) {
            handlerSendStartMessage()
        }

        TapLogger.logd(TAG, "initialize end")
    }

    fun setAutoEventEnable(enable: Boolean) {
        autoEventEnable.set(enable)

        if (enable) {
            // Pending time for the current user is flushed and reported before timing restarts.
            handlerSendTrackMessage(currentUserId)
            // Tracking starts again only in the foreground; a start there keeps a running span.
            if (TapActivityLifecycleTracker.isAppForeground) {
                handlerSendStartMessage()
            }
            // The timer is scheduled even in the background. With no start time, each tick only
            // attempts an unforced write.
            handlerSendTimerMessage()
        } else {
            // Turning auto events off stops tracking the same way going to the background does: a
            // final flush and report, then the timer is cancelled.
            handlerSendStopMessage()
            handler.removeMessages(MESSAGE_CODE_TIMER)
        }
    }

    fun setUserId(userId: String?) {
        // Null and empty count as different users, so a change from null to "" still sends a track
        // message.
        val isSameUser = currentUserId == userId
        // On a change, only user totals are reported, with the span credited to the previous
        // user. The device total is left to the regular flow.
        if (!isSameUser) {  // 用户切换时，主动调用一下发报
            handlerSendTrackMessage(currentUserId, true)
        }

        // currentUserId is updated at once on the caller's thread. The track message already holds
        // the previous id.
        currentUserId = userId

        if (!userId.isNullOrEmpty()) {
            // User timing restarts after that flush, and only while tracking runs (device timing
            // started). A null or empty userId leaves userStartTime unchanged.
            handler.post {
                if (deviceStartTime > 0) {
                    userStartTime = System.currentTimeMillis()
                }
            }
        }
    }
}
