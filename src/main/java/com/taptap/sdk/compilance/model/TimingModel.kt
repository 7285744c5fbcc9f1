/*
 * Runs a play-time monitor for the current user on its own HandlerThread. bind, through runOnMain,
 * tears down any previous monitor, starts a TimingHandler with the current timingInterval and
 * posts what=0, arg1=1 to it. unbind quits the thread and drops the handler; handler,
 * handlerThread and isTiming are the state the two share. TimingCallbackImpl is given to the
 * handler and calls syncTime, which gets the remaining time from a local check or an upload,
 * stores it on the current user and passes it on, posting what=5 or 6 when that work throws.
 */
package com.taptap.sdk.compilance.model

import android.os.HandlerThread
import com.taptap.sdk.compilance.TimingCallback
import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.extensions.runOnMain
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.internal.logError
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isTokenExpired
import kotlinx.coroutines.Job

object TimingModel {

    /**
     * Both are null while unbound and are set and cleared together, so every handler?.also post in
     * this object does nothing once the monitor is stopped.
     */
    internal var handler: TimingHandler? = null
    internal var handlerThread: HandlerThread? = null

    var isTiming = false

    /**
     * In seconds. It is copied into the TimingHandler at bind, so a change reaches the handler
     * only on the next bind, while countTime reads it on every call.
     */
    var timingInterval = 2 * 60

    private val timingCallback: TimingCallback = TimingCallbackImpl

    fun bind(): Job = runOnMain {
        // Called first so that repeated binds never leave an older thread or handler running
        // beside the new one.
        unbind()
        val thread = HandlerThread("AntiAddictionMonitor", Thread.MAX_PRIORITY)
        thread.start()
        handler = TimingHandler(thread.looper, timingInterval, timingCallback)
        handlerThread = thread
        TapLogger.logi(
            "TapComplianceLog",
            "bind user: current user=${UserModel.INSTANCE.currentUser}, handler=$handler"
        )
        handler?.also { h ->
            h.obtainMessage().also { msg ->
                msg.what = 0
                msg.arg1 = 1
            }.also {
                h.sendMessage(it)
            }
        }
        isTiming = true
    }

    private fun sendGameTimeToServerSync(callback: TapTapCallback<CheckPlayResult?>) {
        // A null config, or any other pair of policy values, takes the upload path.
        val currentUserAntiConfig = UserModel.INSTANCE.currentUserAntiConfig
        // The local time-range policy computes the remaining time without the server
        if (currentUserAntiConfig?.antiAddiction?.policyActive == "time_range" && currentUserAntiConfig?.antiAddiction?.policyModel == "local") {
            // Only the second element of the local check's result is used, and the callback runs
            // before this method returns.
            PlayLogModel.checkPlayableLocally().second.also {
                UserModel.INSTANCE.currentUser?.resetRemainTime(it.remainTime)
                callback.onSuccess(it)
            }
        } else {
            // Only the CheckPlayResult in the middle of the Triple is stored and passed on; both
            // Booleans are ignored.
            PlayLogModel.uploadPlayLogSync(object : TapTapCallback<Triple<Boolean, CheckPlayResult, Boolean>> {
                override fun onSuccess(result: Triple<Boolean, CheckPlayResult, Boolean>) {
                    UserModel.INSTANCE.currentUser?.resetRemainTime(result.second.remainTime)
                    callback.onSuccess(result.second)
                }

                override fun onFail(exception: TapTapException) {
                    callback.onFail(exception)
                }
            })
        }
    }

    internal fun syncTime(callback: TapTapCallback<CheckPlayResult?>) {
        // runCatching only sees exceptions thrown while the work runs; failures reported through
        // onFail go to the callback and never post a message from here.
        runCatching {
            sendGameTimeToServerSync(callback)
        }
            .onFailure {
                TimingModel.handler?.also { h ->
                    h.obtainMessage().also { msg ->
                        msg.what = if (it.isTokenExpired()) {
                            5
                        } else {
                            6
                        }
                    }.also {
                        h.sendMessage(it)
                    }
                }
            }
    }

    fun unbind() {
        // quitSafely ends the looper once the messages already due have been handled, and
        // removeCallbacksAndMessages then clears whatever is still queued on the handler.
        handlerThread?.quitSafely()
        handlerThread = null
        handler?.removeCallbacksAndMessages(null)
        handler = null
        isTiming = false
    }

    private object TimingCallbackImpl : TimingCallback {
        override fun childTimeRunOut() {
            // With no user logged in, nothing is synced and no reply is sent.
            if (UserModel.INSTANCE.currentUser == null) {
                return
            }
            syncTime(object : TapTapCallback<CheckPlayResult?> {
                override fun onSuccess(result: CheckPlayResult?) {
                    // A null result counts as 0 remaining, so it also raises the alert and stops
                    // timing.
                    if ((result?.remainTime ?: 0) <= 0) {
                        runOnMain {
                            TapComplianceInternal.notifyMessageInternal(
                                1030,
                                TapComplianceSettings.generateAlertMessage(
                                    result?.remainTime ?: 0,
                                    result?.title,
                                    result?.description
                                )
                            )
                        }
                        // The call is qualified because a bare unbind here would resolve to this
                        // object's own override, which only sends notification 9001 and leaves the
                        // thread running.
                        TimingModel.unbind()
                    } else {
                        // When time remains, countTime runs again without a callback to decide
                        // whether to start the per-second countdown.
                        countTime()
                    }
                }

                override fun onFail(exception: TapTapException) {
                    // Errors are only logged here; timing is neither stopped nor rescheduled.
                    logError("syncTime error: cause=${exception.message}", exception)
                }
            })
        }

        override fun countDown(): Boolean {
            if (UserModel.INSTANCE.currentUser == null) {
                // With no user this returns true, the same value as when time has run out.
                return true
            }
            // Whatever updateRemainTime(1) leaves is read back. A reading of 0 or less posts
            // what=3 and returns true, and a reading of 5 returns false.
            UserModel.INSTANCE.currentUser?.updateRemainTime(1)
            if ((UserModel.INSTANCE.currentUser?.getRemainTime() ?: 0) <= 0) {
                handler?.also { h ->
                    h.obtainMessage().also { msg ->
                        msg.what = 3
                    }.also {
                        h.sendMessage(it)
                    }
                }
                return true
            }
            return false
        }

        override fun countTime(callback: TapTapCallback<Boolean>?) {
            if (UserModel.INSTANCE.currentUser == null) {
                return
            }
            syncTime(object : TapTapCallback<CheckPlayResult?> {
                override fun onSuccess(result: CheckPlayResult?) {
                    TapLogger.logi("TapComplianceLog", "countTime success: result=$result")
                    // Only a remainder of 1 to timingInterval seconds (1..120 by default) starts
                    // the per-second countdown, in place of one still pending. A larger remainder
                    // reports true without scheduling one; zero or less shows the alert with 0 first.
                    if ((result?.remainTime ?: 0) in 1..timingInterval) {
                        handler?.also { h ->
                            h.removeMessages(1)
                            h.obtainMessage().also { msg ->
                                msg.what = 1
                            }.also {
                                // The countdown message is delayed by 1000 ms.
                                h.sendMessageDelayed(it, 1 * 1000)
                            }
                        }
                        callback?.onSuccess(false)
                    } else {
                        if ((result?.remainTime ?: 0) <= 0) {
                            runOnMain {
                                TapComplianceInternal.notifyMessageInternal(
                                    1030,
                                    TapComplianceSettings.generateAlertMessage(
                                        0,
                                        result?.title,
                                        result?.description
                                    )
                                )
                            }
                        }
                        callback?.onSuccess(true)
                    }
                }

                override fun onFail(exception: TapTapException) {
                    // With a null callback, the failure is dropped without being logged.
                    callback?.onFail(exception)
                }

            })
        }

        override fun syncServerError() {
            // isEmpty() != false is true for both a null token and an empty one, so only a user
            // with a non-empty token is unbound and shown notification 1200.
            if (UserModel.INSTANCE.currentUser?.accessToken?.isEmpty() != false) {
                return
            }
            // The call is qualified for the same reason as in childTimeRunOut, so that the monitor
            // thread really stops.
            TimingModel.unbind()
            TapComplianceInternal.notifyMessageInternal(
                1200,
                mapOf("description" to "网络异常，请稍后重试")
            )

        }

        override fun unbind() {
            // This only sends notification 9001; unlike TimingModel.unbind, it leaves the thread
            // and handler in place.
            TapComplianceInternal.notifyMessageInternal(9001)
        }

    }
}
