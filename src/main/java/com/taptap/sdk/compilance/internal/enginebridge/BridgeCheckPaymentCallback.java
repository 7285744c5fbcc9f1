/*
 * Turns the outcome of a payment-limit check into a JSON string for an engine bridge callback. On
 * success it sends success 0 with status, title and description. On failure it sends success -1
 * with the exception message. Cancellation goes to the interface's default handling and sends
 * nothing from here.
 */
package com.taptap.sdk.compilance.internal.enginebridge;

import com.taptap.sdk.compilance.bean.CheckPaymentResult;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class BridgeCheckPaymentCallback implements TapTapCallback<CheckPaymentResult> {
    final EngineBridgeCallback callback;

    BridgeCheckPaymentCallback(EngineBridgeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        TapTapCallback.DefaultImpls.onCancel(this);
    }

    @Override
    public void onSuccess(CheckPaymentResult result) {
        try {
            Intrinsics.checkNotNullParameter(result, "result");
            JSONObject json = new JSONObject();
            json.put("success", 0);
            // The boolean status goes out as an integer, so true becomes 1 and false becomes 0,
            // giving for example {"success":0,"status":1,"title":...,"description":...}.
            json.put("status", result.getStatus() ? 1 : 0);
            json.put("title", result.getTitle());
            json.put("description", result.getDescription());
            this.callback.onResult(json.toString());
        } catch (Throwable thrown) {
            // Any failure from building the JSON or from the engine callback is rethrown as is, so
            // a checked JSONException reaches the caller undeclared.
            throw rethrow(thrown);
        }
    }

    @Override
    public void onFail(TapTapException exception) {
        try {
            Intrinsics.checkNotNullParameter(exception, "exception");
            JSONObject json = new JSONObject();
            json.put("success", -1);
            // If the message is null, org.json drops the key, so the engine receives only
            // {"success":-1}.
            json.put("description", exception.getMessage());
            this.callback.onResult(json.toString());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
