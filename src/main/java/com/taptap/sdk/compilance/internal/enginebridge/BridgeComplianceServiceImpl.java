/*
 * Serves each engine bridge call by passing it to the TapTapCompliance API, or to
 * TapComplianceInternal for the age range, and turning results into JSON strings. The three query
 * methods build their JSON at once and call the engine callback on the calling thread. The payment
 * methods wrap the engine callback in BridgeCheckPaymentCallback or BridgeSubmitPaymentCallback,
 * which answer once the SDK reports. Compliance results reach the engine through a
 * BridgeComplianceResultCallback registered here. Null checks on the parameters run before any SDK
 * call, so a null argument throws without reaching the SDK.
 */
package com.taptap.sdk.compilance.internal.enginebridge;

import android.app.Activity;

import com.taptap.sdk.compilance.TapTapCompliance;
import com.taptap.sdk.compilance.internal.TapComplianceInternal;
import com.taptap.sdk.compilance.internal.TapComplianceLoggerKt;
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class BridgeComplianceServiceImpl implements BridgeComplianceService {

    @Override
    public void startup(Activity activity, String userId) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(userId, "userId");
        TapComplianceLoggerKt.logInfo("startup from engine bridge");
        TapTapCompliance.startup(activity, userId);
    }

    @Override
    public void setTestEnvironment(Activity activity, boolean testEnv) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        TapTapCompliance.setTestEnvironment(activity, testEnv);
    }

    @Override
    public void registerComplianceCallback(EngineBridgeCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        TapComplianceLoggerKt.logInfo("registerComplianceCallback from engine bridge");
        // Later results arrive at the engine callback as strings shaped like
        // {"code":...,"extras":{...}}.
        TapTapCompliance.registerComplianceCallback(new BridgeComplianceResultCallback(callback));
    }

    @Override
    public void getUserAgeRange(EngineBridgeCallback callback) throws JSONException {
        Intrinsics.checkNotNullParameter(callback, "callback");
        JSONObject ageRangeJson = new JSONObject();
        // Reads the range from TapComplianceInternal rather than the public API; the reply looks
        // like {"ageRange":value}.
        ageRangeJson.put("ageRange", TapComplianceInternal.INSTANCE.getUserAgeRange());
        callback.onResult(ageRangeJson.toString());
    }

    @Override
    public void getUserRemainTime(EngineBridgeCallback callback) throws JSONException {
        Intrinsics.checkNotNullParameter(callback, "callback");
        TapComplianceLoggerKt.logInfo("getUserRemainTime from engine bridge");

        JSONObject json = new JSONObject();
        // The reply looks like {"remainTime":value}, built synchronously from the current count.
        json.put("remainTime", TapTapCompliance.getRemainingTime());
        callback.onResult(json.toString());
    }

    @Override
    public void getCurrentAccessToken(EngineBridgeCallback callback) throws JSONException {
        Intrinsics.checkNotNullParameter(callback, "callback");
        TapComplianceLoggerKt.logInfo("getCurrentAccessToken from engine bridge");
        JSONObject json = new JSONObject();
        // If no token is available and the value is null, org.json adds no key and the engine
        // receives "{}".
        json.put("token", TapTapCompliance.getCurrentAccessToken());

        callback.onResult(json.toString());
    }

    @Override
    public void checkPaymentLimit(Activity activity, int orderTotalAmount, EngineBridgeCallback callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(callback, "callback");
        TapComplianceLoggerKt.logInfo("checkPaymentLimit from engine bridge: amount=" + orderTotalAmount);
        // The answer comes later through BridgeCheckPaymentCallback, for example
        // {"success":0,"status":1,...} or {"success":-1,"description":...}.
        TapTapCompliance.checkPaymentLimit(activity,
                orderTotalAmount,
                new BridgeCheckPaymentCallback(callback)
        );
    }

    @Override
    public void submitPayment(int submitAmount, EngineBridgeCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        TapComplianceLoggerKt.logInfo("submitPayment from engine bridge: amount=" + submitAmount);
        // The answer comes later through BridgeSubmitPaymentCallback as {"success":0} or
        // {"success":-1,...}.
        TapTapCompliance.submitPayment(submitAmount,
                new BridgeSubmitPaymentCallback(callback)
        );
    }

    @Override
    public void exit() {
        TapComplianceLoggerKt.logInfo("exit from engine bridge");
        TapTapCompliance.exit();
    }
}
