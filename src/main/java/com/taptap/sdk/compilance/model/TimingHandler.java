/*
 * Runs timing messages on the given looper by message code. Code 0 starts a timing round, and its
 * completion through TimingRoundCallback schedules the next round after timingInterval seconds.
 * Code 1 repeats every second until countDown returns true. Codes 3, 5 and 6 call childTimeRunOut,
 * unbind and syncServerError. Any other code is ignored.
 */
package com.taptap.sdk.compilance.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taptap.sdk.compilance.TimingCallback;


import kotlin.jvm.internal.Intrinsics;

public final class TimingHandler extends Handler {
    private final TimingCallback callback;
    /**
     * Seconds between timing rounds, read by TimingRoundCallback when it schedules the next code-0
     * message.
     */
    final int timingInterval;

    public TimingHandler(Looper looper, int timingInterval, TimingCallback callback) {
        super(looper);
        Intrinsics.checkNotNullParameter(looper, "looper");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.timingInterval = timingInterval;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        try {
            if (msg.what != 0) {
                if (msg.what != 1) {
                    if (msg.what == 5) {
                        this.callback.unbind();
                    } else if (msg.what == 6) {
                        this.callback.syncServerError();
                    } else if (msg.what == 3) {
                        this.callback.childTimeRunOut();
                    }
                } else if (!this.callback.countDown()) {
                    // Sends a copy, since the handled message is recycled after dispatch; the loop
                    // stops as soon as countDown returns true.
                    sendMessageDelayed(Message.obtain(msg), 1000);
                }
            } else {
                this.callback.countTime(new TimingRoundCallback(this));
            }
        } catch (Throwable failure) {
            // Callback exceptions are printed and swallowed so the looper keeps running, but a
            // throw from countDown also ends the one-second loop because no copy is sent.
            failure.printStackTrace();
        }
    }
}
