package com.taptap.sdk.compilance.internal.enginebridge;

import android.app.Activity;

import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback;
import com.taptap.sdk.kit.internal.enginebridge.IEngineBridgeService;
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeMethod;
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeParams;
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeService;

import org.json.JSONException;

/**
 * Engine-facing contract. The strings in EngineBridgeService, EngineBridgeMethod and
 * EngineBridgeParams are the names the engine side addresses, so keep them even when Java names
 * change. For example, checkPaymentLimit receives its amount under the key "amount", not
 * "orderTotalAmount". Every method returns void, so all results go back through
 * EngineBridgeCallback as JSON strings built in BridgeComplianceServiceImpl.
 */
@EngineBridgeService("BridgeComplianceService")
public interface BridgeComplianceService extends IEngineBridgeService {

    /**
     * Starts the compliance service for the given user.
     * @param activity the current activity
     * @param userId   the current userId string.
     */
    @EngineBridgeMethod("startup")
    void startup(Activity activity, @EngineBridgeParams("userId") String userId);


    /**
     * Sets whether the test environment is used.
     * @param activity the current activity
     * @param testEnv if it is the developing environment.
     */
    @EngineBridgeMethod("setTestEnvironment")
    void setTestEnvironment(Activity activity, @EngineBridgeParams("testEnv") boolean testEnv);


    /**
     * Registers a callback for compliance results.
     *
     * @param callback receives each result as JSON with its code and extras.
     */
    @EngineBridgeMethod("registerComplianceCallback")
    void registerComplianceCallback(EngineBridgeCallback callback);

    /**
     * Get the age range of the current user
     *
     * @param callback receives the result as JSON.
     */
    @EngineBridgeMethod("getUserAgeRange")
    void getUserAgeRange(EngineBridgeCallback callback) throws JSONException;

    /**
     * Get the remaining time of the current user
     *
     * @param callback receives the result as JSON.
     */
    @EngineBridgeMethod("getUserRemainTime")
    void getUserRemainTime(EngineBridgeCallback callback) throws JSONException;

    /**
     * Get current user's access token.
     *
     * @param callback receives the result as JSON.
     */
    @EngineBridgeMethod("getCurrentAccessToken")
    void getCurrentAccessToken(EngineBridgeCallback callback) throws JSONException;

    /**
     * Check whether the payment of current user has reached limit.
     *
     * @param activity the current activity
     * @param orderTotalAmount for current payment
     * @param callback receives the result as JSON.
     */
    @EngineBridgeMethod("checkPaymentLimit")
    void checkPaymentLimit(Activity activity, @EngineBridgeParams("amount") int orderTotalAmount, EngineBridgeCallback callback);

    /**
     * Submit a payment.
     *
     * @param submitAmount the amount paid
     * @param callback receives the result as JSON.
     */
    @EngineBridgeMethod("submitPayment")
    void submitPayment(@EngineBridgeParams("submitAmount") int submitAmount, EngineBridgeCallback callback);

    /**
     * Exits the compliance service.
     */
    @EngineBridgeMethod("exit")
    void exit();
}
