/*
 * Wraps the TapTap compliance SDK for tests. The no-argument constructor initialises the SDK
 * against the test server and builds a bare activity, while on() binds to an existing game
 * activity instead. The dialog helpers find a DialogFragment by tag, wait until it shows, and act
 * on views looked up by resource name, so tests refer to views by string. Codes from the
 * compliance callback accumulate in codes, which waitFor polls.
 */
package com.taptap.sdk.compilance

import android.app.Activity
import android.app.DialogFragment
import android.view.View
import android.widget.EditText
import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.compilance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/** The game's side of compliance in a test: the SDK started, a screen, the codes it hears. */
class ComplianceFixture private constructor(val activity: Activity, val codes: MutableList<Int>) {
    val server = SdkTestServer.server
    /**
     * Returns the controller of the last activity that start() built, which is shared by all
     * fixtures. It throws if start() has never built one.
     */
    val screen: ActivityController<Activity> get() = started!!

    /**
     * The callback is registered after start() returns and appends every compliance code to this
     * fixture's list.
     */
    constructor() : this(start(), CopyOnWriteArrayList<Int>()) {
        TapTapCompliance.registerComplianceCallback(object : TapTapComplianceCallback {
            override fun onComplianceResult(code: Int, map: Map<String, Any>?) { codes.add(code) }
        })
    }

    fun dialog(tag: String): View {
        var shown: DialogFragment? = null
        // Waits because dialogs are shown asynchronously, then looks the fragment up again because
        // the condition keeps no reference to it.
        waitUntil { (activity.fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        shown = activity.fragmentManager.findFragmentByTag(tag) as DialogFragment
        return shown.dialog!!.window!!.decorView
    }

    fun click(tag: String, id: String) {
        val view = dialog(tag)
        // The id is resolved by name in the activity's package. An unknown name resolves to 0,
        // findViewById then returns null, and the !! fails.
        view.findViewById<View>(view.resources.getIdentifier(id, "id", activity.packageName))!!.performClick()
    }

    fun type(tag: String, id: String, text: String) {
        val view = dialog(tag)
        view.findViewById<EditText>(view.resources.getIdentifier(id, "id", activity.packageName))!!.setText(text)
    }

    /** The player verifies by name and ID number in the manual dialog. */
    fun verifyManually(idNumber: String) {
        // Declining TapTap authorisation opens the manual real-name dialog, which is then filled
        // in and submitted.
        click("TapAuthorizationDialog", "tv_disagree_use_button")
        type("RealNameVerifyDialog", "et_user_real_name", "张三")
        type("RealNameVerifyDialog", "et_user_identification", idNumber)
        click("RealNameVerifyDialog", "tv_function_button")
    }

    /**
     * Polls for up to 20 seconds. Codes heard earlier still match, so tests clear codes before
     * waiting for a code a second time.
     */
    fun waitFor(code: Int) = waitUntil(20) { code in codes }

    companion object {
        private var started: ActivityController<Activity>? = null

        private fun start(): Activity {
            TapTapSdk.init(RuntimeEnvironment.getApplication(),
                TapTapSdkOptions(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 0), TapTapComplianceOptions(true, true))
            // Builds a plain Activity and sets it up fully, keeping its controller so tests can
            // drive the lifecycle through screen.
            return Robolectric.buildActivity(Activity::class.java).also { started = it }.setup().get()
        }

        /** The dialogs of a game's own screen, whose codes [codes] hears. */
        fun on(activity: Activity, codes: MutableList<Int>) = ComplianceFixture(activity, codes)

        /** A valid ID number for someone born on [birth] (yyyyMMdd). */
        fun idNumber(birth: String): String {
            // The 17 body digits are a fixed six-digit prefix, the eight-digit birth date and a
            // fixed three-digit sequence.
            val body = "110105${birth}123"
            val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
            // Each of the 17 digits is multiplied by its weight, and the sum modulo 11 indexes the
            // check string. For example, a sum of 242 gives index 0 and check character 1.
            return body + "10X98765432"[(0 until 17).sumOf { (body[it] - '0') * weights[it] } % 11]
        }
    }
}
