/*
 * Passes each compliance result to the engine bridge as JSON. The integer code goes at the top
 * level, and the extras map is copied into a nested object. The final string is logged before it
 * is handed over.
 */
package com.taptap.sdk.compilance.internal.enginebridge;

import com.taptap.sdk.compilance.TapTapComplianceCallback;
import com.taptap.sdk.compilance.internal.TapComplianceLoggerKt;
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback;

import java.util.Map;

import org.json.JSONObject;

public final class BridgeComplianceResultCallback implements TapTapComplianceCallback {
    final EngineBridgeCallback callback;

    BridgeComplianceResultCallback(EngineBridgeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplianceResult(int code, Map<String, ?> extras) {
        try {
            JSONObject extraJson = null;
            // With null extras, extraJson stays null and putting a null value adds no key, so code
            // 7 with no extras gives {"code":7}.
            if (extras != null) {
                extraJson = new JSONObject();
                for (Map.Entry<String, ?> entry : extras.entrySet()) {
                    // Values are stored as given; one that JSONObject rejects, such as a
                    // non-finite double, throws, and the throw is passed on by rethrow.
                    extraJson.put(entry.getKey(), entry.getValue());
                }
            }
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("extras", extraJson);
            String resultData = json.toString();
            TapComplianceLoggerKt.logInfo("engine bridge callback: result=" + resultData);
            this.callback.onResult(resultData);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
