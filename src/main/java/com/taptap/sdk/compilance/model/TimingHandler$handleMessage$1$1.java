package com.taptap.sdk.compilance.model;

import android.os.Message;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import kotlin.jvm.internal.Intrinsics;

public final class TimingHandler$handleMessage$1$1 implements TapTapCallback {
    final Message $msg;
    final TimingHandler $this_runCatching;

    @Override
    public void onCancel() {
        TapTapCallback.DefaultImpls.onCancel(this);
    }

    TimingHandler$handleMessage$1$1(Message message, TimingHandler timingHandler) {
        this.$msg = message;
        this.$this_runCatching = timingHandler;
    }

    @Override
    public void onSuccess(Object obj) {
        onSuccess(((Boolean) obj).booleanValue());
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
    public void onSuccess(boolean result) {
        Message next = this.$this_runCatching.obtainMessage(0);
        next.arg1 = 1;
        // 1000L keeps the product long, so a large interval cannot overflow int. An interval of
        // 120 gives a 120000 ms delay.
        this.$this_runCatching.sendMessageDelayed(next, this.$this_runCatching.timingInterval * 1000L);
    }
}
