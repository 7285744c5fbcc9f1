/*
 * Turns the outcome of a payment submission into JSON for an engine bridge callback. Success sends
 * only {"success":0} and reads nothing from the result. Failure sends success -1 with the
 * exception message. Cancellation falls to the interface default and sends nothing from here.
 */
package com.taptap.sdk.compilance.internal.enginebridge;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import org.json.JSONObject;

import com.taptap.sdk.compilance.bean.PaymentSubmitResult;

import kotlin.jvm.internal.Intrinsics;

public final class BridgeSubmitPaymentCallback implements TapTapCallback<PaymentSubmitResult> {
    final EngineBridgeCallback callback;

    BridgeSubmitPaymentCallback(EngineBridgeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        TapTapCallback.DefaultImpls.onCancel(this);
    }

    @Override
    public void onSuccess(PaymentSubmitResult result) {
        try {
            // The result must be non-null even though none of its fields are read.
            Intrinsics.checkNotNullParameter(result, "result");
            JSONObject json = new JSONObject();
            json.put("success", 0);
            this.callback.onResult(json.toString());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onFail(TapTapException exception) {
        try {
            Intrinsics.checkNotNullParameter(exception, "exception");
            JSONObject json = new JSONObject();
            json.put("success", -1);
            // A null message means org.json adds no description key, leaving {"success":-1}.
            json.put("description", exception.getMessage());
            this.callback.onResult(json.toString());
        } catch (Throwable thrown) {
            // Passes on JSON or engine callback failures unchanged, including checked ones.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
