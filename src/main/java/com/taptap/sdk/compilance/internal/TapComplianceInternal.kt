/*
 * Holds the anti-addiction session in a singleton and moves it forward through callback objects.
 * Requests run off the main thread in runAsync, and their results return to those callbacks on the
 * main thread through dispatchMain. Verification dialogs and token lookups end in bindUser, which
 * stores the token, fetches the user config and then the playable check. Every outcome ends in
 * notifyMessageInternal, which updates canPlay and the tracker before telling every registered
 * callback. Timing is bound for minors while they may play and is unbound on leave, switch or
 * unbind.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity
import android.widget.TextView
import com.taptap.sdk.compilance.HealthReminderCallback
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.TapTapComplianceCallback
import com.taptap.sdk.compilance.api.IdentityVerifyApi
import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.PaymentSubmitResult
import com.taptap.sdk.compilance.bean.RealNameConfig
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.bean.request.SubmitPaymentRequestParams
import com.taptap.sdk.compilance.extensions.dispatchMain
import com.taptap.sdk.compilance.extensions.getRandomString
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.extensions.runOnMain
import com.taptap.sdk.compilance.model.PlayLogModel
import com.taptap.sdk.compilance.model.TapLoginModel
import com.taptap.sdk.compilance.model.TimingModel
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.compilance.widget.ComplianceUIHelper
import com.taptap.sdk.compilance.widget.dialog.HealthReminderDialog
import com.taptap.sdk.compilance.widget.dialog.RealNameVerifyDialog
import com.taptap.sdk.compilance.widget.dialog.TapAuthorizationDialog
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker
import com.taptap.sdk.login.TapTapLogin
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The anti-addiction startup and its state. A startup fetches the real-name config, then finds
 * the player's anti-addiction token: cached, upgraded from a legacy token, from the TapTap token or
 * from the server; without one the player verifies (TapTap fast authorisation or name and ID
 * number). The token binds the user: the user's config, then the playable check, then 500 (with
 * timing for minors) or the code that says why not. Every code reaches the registered callbacks.
 */
internal object TapComplianceInternal {

    var showSwitchAccount = false
    var withUserAgeInfo = true
    var clientId = ""
    var regionType = 0
    /**
     * The game's user id for the current startup; the network signer also sends it in the
     * X-Tap-User-Id header.
     */
    var userId = ""
    /**
     * 32 random characters per startup, which tie the tracker's start, success and fail events
     * together.
     */
    var currentSessionId = ""
    var isFirstUseTapRealName = false
    var isManuallyVerify = false

    /**
     * A copy-on-write list: an iteration already under way is not affected by adds or removes made
     * during it.
     */
    val complianceCallbacks = CopyOnWriteArrayList<TapTapComplianceCallback>()

    /** The test-mode tip: 1 while it is attached to [currentActivity]; [destActivity] is where it goes next. */
    var attachState = 0
    /**
     * Weak references let the activities and the tip view be collected; a collected one reads as
     * null.
     */
    var currentActivity: WeakReference<Activity>? = null
    var destActivity: WeakReference<Activity>? = null
    var testModeTipsView: WeakReference<TextView>? = null
    /**
     * Volatile: written by setTestEnvironment and read through isTestEnvironment from any thread.
     */
    @Volatile
    private var testEnvironment = false

    /** True from 500 until the player may no longer play. */
    @Volatile
    var canPlay = false
    /**
     * Created on first use, so register and unregister always receive the same instance.
     */
    val appLifecycleCallback by lazy { AppLifecycleCallbackFactory() }

    /** The activity that the last startup or payment check came from, where dialogs show. */
    private var lastActivity: WeakReference<Activity>? = null

    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        // The contains check keeps a callback registered twice to a single entry and a single
        // notification per code.
        if (!complianceCallbacks.contains(callback)) complianceCallbacks.add(callback)
    }

    fun unregisterComplianceCallback(callback: TapTapComplianceCallback) {
        complianceCallbacks.remove(callback)
    }

    /** Tells the callbacks [code] on the main thread; 500 lets the player play, the end codes stop it. */
    fun notifyMessageInternal(code: Int, extra: Map<String, Any> = emptyMap()) {
        logInfo("notify code=$code extra=$extra")
        // Codes not listed below change no state but are still dispatched, such as 1001 from
        // switchAccount.
        when (code) {
            500 -> {
                // Set before the dispatch below is posted, so a callback that calls enterGame on
                // 500 sees it true.
                canPlay = true
                registerAppLifecycleCallbackIfPlayable()
                ComplianceTracker.trackSuccess("startup", currentSessionId)
            }
            1030, 1050, 1100, 1200, 9001, 9002 -> {
                // Each end code clears canPlay, so a later enterGame binds no timing.
                canPlay = false
                // 1030 shows the reminder with the server's text: its button quits, switch account gives 1001.
                if (code == 1030) lastActivity?.get()?.let {
                    // This shows only if the last activity is still alive, and a missing title or
                    // description becomes an empty string. Only the other end codes are tracked as
                    // a failure.
                    showReminderDialog(1001, "${extra["title"] ?: ""}", "${extra["description"] ?: ""}", it.getString(R.string.compliance_quit_game))
                } else ComplianceTracker.trackFail("startup", currentSessionId, errCode = code)
            }
        }
        // Posted after the state changes above, so callbacks always see canPlay already updated.
        runOnMain { dispatchComplianceMessage(code, extra) }
    }

    fun startupWithTapTap(activity: Activity, userId: String) {
        // An empty id ends the startup at once with 1200, before any state is reset.
        if (userId.isEmpty()) {
            notifyMessageInternal(1200, mapOf("description" to "userId 不能为空"))
            return
        }
        // Clears the previous user's timing and playability before the new id is stored.
        unbindUser()
        this.userId = userId
        lastActivity = WeakReference(activity)
        currentSessionId = getRandomString(32)
        ComplianceTracker.trackStart("startup", currentSessionId)
        ComplianceUIHelper.showLoading(activity)
        // Created on the calling thread and invoked on the main thread once the config request
        // ends.
        val callback = StartupWithTapTapCallback(activity)
        runAsync {
            TapComplianceApi.get<RealNameConfig>("/real-name/v1/config").onSuccess { config ->
                TapComplianceSettings.realNameConfig = config
                // Stored in memory and in the cache before the callback runs, so the next steps
                // read the new config.
                TapComplianceSettings.cacheRealNameConfig(config)
                dispatchMain { callback.onSuccess(config) }
            }.onFailure {
                // Falls back to the last cached config, which may be null; then manualAuthEnable
                // reads as off in handleVerifyError.
                TapComplianceSettings.realNameConfig = TapComplianceSettings.getCachedRealNameConfig()
                dispatchMain { callback.onFail(TapTapException(it.message, it)) }
            }
        }
    }

    /** The player's token: cached, else a legacy one upgraded, else TapTap's or the server's. */
    fun checkUserIdentification(activity: Activity) {
        val cached = TapComplianceSettings.getCachedAccessTokenV2()
        // Null and empty both mean no cached token, so the search continues with the upgrade of a
        // legacy token.
        if (!cached.isNullOrEmpty()) {
            bindUser(cached)
        } else {
            IdentityVerifyApi.upgradeToken(TryUpgradeTokenCallback(activity))
        }
    }

    /**
     * Without a current TapTap account the API receives a null token.
     */
    fun verifyWithTapToken(activity: Activity) = IdentityVerifyApi.getTokenWithTapToken(
        TapTapLogin.getCurrentTapAccount()?.accessToken, VerifyWithTapTokenCallback(activity)
    )

    fun verifyFromServer(activity: Activity) =
        IdentityVerifyApi.requestIdentityVerifyInfoRemotely(VerifyFromServerCallback(activity))

    fun handleVerifyResult(activity: Activity, result: IdentityVerifyState) {
        when {
            // A pass with an empty token falls to the else branch and opens verification again.
            result.verifyState == "pass" && result.accessToken.isNotEmpty() -> bindUser(result.accessToken)
            // A pending review shows the reminder, whose check button starts the whole token
            // search again.
            result.verifyState == "waiting" -> showUnderReviewDialog(activity)
            else -> handleVerifyError(activity)
        }
    }

    /** No token: the player verifies, first offered TapTap's fast authorisation. */
    fun handleVerifyError(activity: Activity) = runOnMain {
        // True only when a config is loaded and allows manual verification.
        val manual = TapComplianceSettings.realNameConfig?.manualAuthEnable == true
        TapAuthorizationDialog.newInstance(
            TapLoginModel.INSTANCE.isTapLoggedIn(), manual, GoTapFastAuthDialogCallback(activity, manual)
        ).show(activity.fragmentManager, "TapAuthorizationDialog")
    }

    /**
     * Wrapped in runOnMain so it can be called from any thread; the dialog uses the activity's
     * fragment manager.
     */
    fun showRealNameDialog(activity: Activity) = runOnMain {
        RealNameVerifyDialog.newInstance(userId, false, ShowRealNameDialogCallback())
            .show(activity.fragmentManager, "RealNameVerifyDialog")
    }

    fun showUnderReviewDialog(activity: Activity) = runOnMain {
        HealthReminderDialog.newInstance(1002, callback = object : HealthReminderCallback {
            override fun checkPending() = checkUserIdentification(activity)

            // Does nothing, so the only way forward from this reminder is its check button.
            override fun enterGame() {}
        }).show(activity.fragmentManager, "HealthReminderDialog")
    }

    fun showReminderDialog(code: Int, title: String, msg: String, positiveButtonText: String) = runOnMain {
        // If the activity has been collected, the reminder is dropped without notice.
        val activity = lastActivity?.get() ?: return@runOnMain
        HealthReminderDialog.newInstance(code, title, msg, positiveButtonText)
            .show(activity.fragmentManager, "HealthReminderDialog")
    }

    /** Binds the user to [accessToken]: kept, then the user's config and the playable check. */
    fun bindUser(accessToken: String, callback: TapTapCallback<Any?>? = null) {
        // The user model is updated before any request, so getCurrentAccessToken returns the new
        // token at once.
        UserModel.INSTANCE.updateIdentifyState(IdentityVerifyState("pass", accessToken))
        // Cached so that the next startup's checkUserIdentification finds it and binds directly.
        TapComplianceSettings.cacheAccessTokenV2(accessToken)
        // The chain runs from the user config to BindUserCallback, which wraps the caller's
        // callback; that callback may be null.
        val fetched = FetchUserAntiConfigCallback(IdentityVerifyState("pass", accessToken), BindUserCallback(callback))
        runAsync {
            TapComplianceApi.get<UserAntiConfig>("/anti-addiction/v1/user-config").onSuccess { config ->
                UserModel.INSTANCE.updateUserAntiConfig(config)
                TapComplianceSettings.cacheUserAntiConfig(config)
                dispatchMain { fetched.onSuccess(config) }
            }.onFailure {
                // On failure nothing is cached, and the wrapped callback gets the error on the
                // main thread.
                dispatchMain { fetched.onFail(TapTapException(it.message, it)) }
            }
        }
    }

    fun checkPlayable(callback: TapTapCallback<Any?>?) = PlayLogModel.checkUserState(CheckPlayableCallback(callback))

    /** A minor: plays while time remains, counted down; else told why not (1030). */
    fun handleUnlimitedAge(result: CheckPlayResult) {
        // A remainTime of 1 or more lets the player in and starts the countdown. 0 or less gives
        // 1030 with the server's title and description, with 0 passed as the time for the alert
        // text.
        if (result.remainTime > 0) {
            notifyMessageInternal(500)
            TimingModel.bind()
        } else {
            notifyMessageInternal(1030, TapComplianceSettings.generateAlertMessage(0, result.title, result.description))
        }
    }

    fun unbindUser() {
        // The countdown stops first, then the user is forgotten, and the lifecycle callback
        // registered when play was allowed is removed.
        TimingModel.unbind()
        UserModel.INSTANCE.unbindUser()
        canPlay = false
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(appLifecycleCallback)
    }

    fun switchAccount() {
        unbindUser()
        // canPlay is already false and 1001 is not an end code, so notifyMessageInternal only
        // dispatches it.
        notifyMessageInternal(1001)
    }

    fun enterGame() {
        // Binds timing only for a known minor who may play and is not already timed. With no
        // current user the test is null == false, which is false, so nothing happens.
        if (canPlay && UserModel.INSTANCE.currentUser?.isAdult() == false && !TimingModel.isTiming) TimingModel.bind()
    }

    fun leaveGame() {
        // Unbinds only while timing, so repeated leaves do nothing.
        if (TimingModel.isTiming) TimingModel.unbind()
    }

    /**
     * 0 when no user is bound.
     */
    fun getRemainingTime(): Int = UserModel.INSTANCE.currentUser?.getRemainTime() ?: 0

    /**
     * -1 when no user is bound.
     */
    fun getUserAgeRange(): Int = UserModel.INSTANCE.currentUser?.ageLimit ?: -1

    fun getCurrentAccessToken(): String = UserModel.INSTANCE.currentUser?.accessToken ?: ""

    fun checkPayment(activity: Activity, amount: Int, callback: TapTapCallback<CheckPaymentResult>?) {
        // Replaces lastActivity, so later reminders, startup ones included, show on this activity.
        lastActivity = WeakReference(activity)
        val checked = CheckPaymentCallback(callback, activity)
        runAsync {
            // The amount goes in a hand-built JSON body; 600 becomes {"amount":600}.
            TapComplianceApi.post<CheckPaymentResult>(
                "/anti-addiction/v1/payment/check", params = JSONObject().put("amount", amount).toString()
            ).onSuccess { dispatchMain { checked.onSuccess(it) } }
                .onFailure { dispatchMain { checked.onFail(TapTapException(it.message, it)) } }
        }
    }

    fun submitPayment(amount: Int, callback: TapTapCallback<PaymentSubmitResult>?) {
        val submitted = SubmitPaymentCallback(callback)
        runAsync {
            // Here the body is the serialized request object rather than a hand-built JSON.
            TapComplianceApi.post<PaymentSubmitResult>(
                "/anti-addiction/v1/payment/submit", params = TapJson.encodeToString(SubmitPaymentRequestParams(amount))
            ).onSuccess { dispatchMain { submitted.onSuccess(it) } }
                .onFailure { dispatchMain { submitted.onFail(TapTapException(it.message, it)) } }
        }
    }

    fun isTestEnvironment() = testEnvironment

    /** In test mode every request carries `test_mode=1`, and a tip shows on the game's screen. */
    fun setTestEnvironment(activity: Activity, isTest: Boolean) {
        testEnvironment = isTest
        // Registered on every call, whichever mode is chosen.
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(appLifecycleCallback)
        if (isTest) showTestEnvironmentTips(activity) else hideTestEnvironmentTips(activity)
    }

    fun showTestEnvironmentTips(activity: Activity) {
        // Does nothing outside test mode; the tip is attached on the main thread.
        if (testEnvironment) runOnMain { showTestEnvironmentTipsOnActivity(activity) }
    }

    fun hideTestEnvironmentTips(activity: Activity) {
        // Only the activity that holds the tip can remove it, and a call for any other activity
        // changes nothing.
        if (currentActivity?.get() !== activity) return
        try {
            // Any exception from removeView is only logged, and the state below is reset either
            // way.
            activity.windowManager.removeView(testModeTipsView?.get())
        } catch (e: Exception) {
            logError("hide test tips", e)
        }
        // Clearing both marks the tip as detached, since attachState is 1 only while it is
        // attached.
        currentActivity = null
        attachState = 0
    }
}
