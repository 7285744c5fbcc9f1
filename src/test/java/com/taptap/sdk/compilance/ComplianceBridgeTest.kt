/*
 * Exercises compliance through EngineBridge, the JSON entry point an engine calls, instead of the
 * Kotlin API. Each call is a JSON object naming the service, the method and its args. Replies
 * arrive as JSON strings on one shared callback that collects them in answers. Both tests share
 * one ComplianceFixture held in the companion, so the second test relies on the first having
 * started the SDK and authorised a player.
 */
package com.taptap.sdk.compilance

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.kit.internal.enginebridge.EngineBridge
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.login.internal.TapLoginRedirectActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.SignInPage
import java.util.concurrent.CopyOnWriteArrayList

/** In name order: the first test starts the SDK with its own screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class ComplianceBridgeTest {

    private companion object {
        /**
         * Companion state lasts across the test methods, while JUnit creates the instance fields
         * afresh for each test.
         */
        lateinit var game: ComplianceFixture
    }

    private val answers = CopyOnWriteArrayList<String>()
    private val callback = EngineBridgeCallback { answers.add(it) }

    /**
     * Returns the boolean from EngineBridge.execute, which is false for an unknown method name.
     */
    private fun engine(method: String, args: JSONObject = JSONObject()) = EngineBridge.execute(
        JSONObject().put("service", "BridgeComplianceService").put("method", method).put("args", args).toString(),
        game.activity, callback
    )

    @Test
    fun aPlayerAuthorisesWithTapTapThroughTheEngine() {
        game = ComplianceFixture()
        game.server.tapUserIdNumbers["bob"] = ComplianceFixture.idNumber("19850505")
        assertTrue(engine("registerComplianceCallback"))
        assertTrue(engine("startup", JSONObject().put("userId", "engine-user")))
        // Agreeing starts the TapTap sign-in page as an activity, and its URL must request the
        // compliance scope.
        game.click("TapAuthorizationDialog", "tv_agree_use_button")

        waitUntil { shadowOf(game.activity).peekNextStartedActivity() != null }
        val page = shadowOf(game.activity).nextStartedActivity.data.toString()
        assertTrue(page, page.contains("scope=compliance"))
        // SignInPage.decide builds the redirect for user bob, whose adult ID number was registered
        // above. Opening that redirect in TapLoginRedirectActivity completes authorisation, which
        // ends in code 500.
        val redirect = SignInPage.decide(page, game.server.url, true, "bob")
        Robolectric.buildActivity(TapLoginRedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create()
        waitUntil { answers.any { JSONObject(it).optInt("code") == 500 } }

        // Answers are cleared so that the five replies below can be read by index, which relies on
        // replies arriving in call order.
        answers.clear()
        engine("getUserAgeRange")
        engine("getUserRemainTime")
        engine("getCurrentAccessToken")
        engine("checkPaymentLimit", JSONObject().put("amount", 600))
        engine("submitPayment", JSONObject().put("submitAmount", 600))
        waitUntil { answers.size == 5 }
        assertEquals("{\"ageRange\":18}", answers[0])
        assertEquals("{\"remainTime\":9999}", answers[1])
        assertEquals(TapTapCompliance.getCurrentAccessToken(), JSONObject(answers[2]).getString("token"))
        // At least one of the two payment replies must carry status 1. The -9 is only a default
        // for replies that have no status field.
        assertTrue(answers.drop(3).any { JSONObject(it).optInt("status", -9) == 1 })
        assertFalse(engine("noSuchMethod"))
    }

    @Test
    fun bTestEnvironmentShowsTheTipAndPaymentsAreNotCounted() {
        // Takes the total of all monthly payments beforehand, to show that a submit in the test
        // environment adds nothing to it.
        val before = game.server.monthlyPaid.values.sum()
        engine("setTestEnvironment", JSONObject().put("testEnv", true))
        // setTestEnvironment changes attachState asynchronously, so the test waits for the value
        // 1.
        waitUntil { TapComplianceInternal.attachState == 1 }
        assertTrue(TapComplianceInternal.isTestEnvironment())
        engine("submitPayment", JSONObject().put("submitAmount", 700))
        // answers is a fresh list in this test, so the first reply to arrive is the one from
        // submitPayment.
        waitUntil { answers.isNotEmpty() }
        assertEquals(before, game.server.monthlyPaid.values.sum())

        engine("exit")
        // exit leaves the current access token as an empty string.
        assertEquals("", TapTapCompliance.getCurrentAccessToken())
    }
}
