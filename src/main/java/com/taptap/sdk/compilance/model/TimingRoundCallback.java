package com.taptap.sdk.compilance.model;

import android.os.Message;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import kotlin.jvm.internal.Intrinsics;

public final class TimingRoundCallback implements TapTapCallback<Boolean> {
    final TimingHandler handler;

    @Override
    public void onCancel() {
        TapTapCallback.DefaultImpls.onCancel(this);
    }

    TimingRoundCallback(TimingHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onFail(TapTapException exception) {
        // Nothing is scheduled on failure, so the timing loop stops.
        Intrinsics.checkNotNullParameter(exception, "exception");
    }

    /**
     * The boolean is ignored. Every success schedules another timing round (what 0) with arg1 set
     * to 1, built afresh because the handled message is recycled once it is dispatched.
     */
    @Override
    public void onSuccess(Boolean result) {
        Message next = this.handler.obtainMessage(0);
        next.arg1 = 1;
        // 1000L keeps the product long, so a large interval cannot overflow int. An interval of
        // 120 gives a 120000 ms delay.
        this.handler.sendMessageDelayed(next, this.handler.timingInterval * 1000L);
    }
}
