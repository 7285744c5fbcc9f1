/*
 * Runs each step of TapPlayGameDurationTracker's timing on the looper it is given, reading and
 * writing the tracker's shared start times. START sets device and user start times, but only if
 * they are not already running. TIMER adds elapsed time to the store at intervals. STOP adds the
 * last span, reports both totals and marks timing stopped. TRACK adds time for the user named in
 * the message and reports. All messages run on one looper, so the steps never overlap and run in
 * send order.
 */
package com.taptap.sdk.core.internal.event.playgame

import android.os.Handler
import android.os.Looper
import android.os.Message

class PlayGameMessageHandler(looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        when (msg.what) {
            // The timer flushes elapsed time and then reschedules itself every 3 s until it is
            // removed.
            TapPlayGameDurationTracker.MESSAGE_CODE_TIMER -> {
                // 中间时间中途统计
                TapPlayGameDurationTracker.appendDurationToStore(TapPlayGameDurationTracker.currentUserId)

                this@PlayGameMessageHandler.sendEmptyMessageDelayed(
                    TapPlayGameDurationTracker.MESSAGE_CODE_TIMER,
                    TapPlayGameDurationTracker.MESSAGE_TIME_INTERVAL
                )
            }
            TapPlayGameDurationTracker.MESSAGE_CODE_START -> {
                // A START while timing already runs keeps the earlier start time. A message
                // without a time stores -1, which leaves timing stopped.
                if (TapPlayGameDurationTracker.deviceStartTime < 0) {
                    TapPlayGameDurationTracker.deviceStartTime = msg.data
                        .getLong(TapPlayGameDurationTracker.MESSAGE_DATA_TIME, -1L)
                }

                // User timing starts only when a user is set. With a null or empty id,
                // userStartTime stays -1.
                if (
                    !TapPlayGameDurationTracker.currentUserId.isNullOrEmpty()
                    && TapPlayGameDurationTracker.userStartTime < 0
                ) {
                    TapPlayGameDurationTracker.userStartTime = msg.data
                        .getLong(TapPlayGameDurationTracker.MESSAGE_DATA_TIME, -1L)
                }
            }
            TapPlayGameDurationTracker.MESSAGE_CODE_STOP -> {
                // Elapsed time is added before the sends so the totals include time up to now.
                // Setting both start times to -1 afterwards makes later TIMER or TRACK flushes add
                // nothing until the next START.
                TapPlayGameDurationTracker.appendDurationToStore(TapPlayGameDurationTracker.currentUserId)
                TapPlayGameDurationTracker.sendDeviceDuration()
                TapPlayGameDurationTracker.sendUserDuration()
                TapPlayGameDurationTracker.deviceStartTime = -1
                TapPlayGameDurationTracker.userStartTime = -1
            }
            TapPlayGameDurationTracker.MESSAGE_CODE_TRACK -> {
                // This uses the id carried in the message, not currentUserId, so the span goes to
                // the user captured when the message was sent.
                TapPlayGameDurationTracker.appendDurationToStore(
                    msg.data.getString(
                        TapPlayGameDurationTracker.MESSAGE_DATA_USERID,
                        null
                    )
                )
                TapPlayGameDurationTracker.sendUserDuration()

                // When onlyUser is true, the device total stays in the store for a later report.
                if (!msg.data.getBoolean(TapPlayGameDurationTracker.MESSAGE_DATA_ONLY_USER, false)) {
                    TapPlayGameDurationTracker.sendDeviceDuration()
                }
            }
        }
    }
}
