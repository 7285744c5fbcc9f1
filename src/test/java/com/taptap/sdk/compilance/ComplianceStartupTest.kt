/*
 * Covers compliance startup outcomes through the public API. The cases are an adult's manual
 * verification with a restart from the cached token, a player below the game's minimum age, a
 * closed dialog, and an unreachable server. Each test builds its own ComplianceFixture, drives
 * dialogs by tag and view name, and waits for result codes. Request counts on the test server show
 * whether a network call was made.
 */
package com.taptap.sdk.compilance

import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.compilance.bean.AntiPolicy
import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ComplianceStartupTest {

    @Test
    fun anAdultVerifiesByNameAndIdThenStartsFromTheCachedToken() {
        val game = ComplianceFixture()
        TapTapCompliance.startup(game.activity, "user-1")
        game.click("TapAuthorizationDialog", "tv_disagree_use_button")
        // Submitting with both fields empty, and then with only the name filled in, must never
        // reach the manual-verification endpoint.
        game.click("RealNameVerifyDialog", "tv_function_button")
        game.type("RealNameVerifyDialog", "et_user_real_name", "张三")
        game.click("RealNameVerifyDialog", "tv_function_button")
        assertFalse(game.server.requests.any { it.endsWith("anti-addiction-token-manual") })

        game.type("RealNameVerifyDialog", "et_user_identification", ComplianceFixture.idNumber("19900101"))
        game.click("RealNameVerifyDialog", "tv_function_button")
        game.waitFor(500)
        // The adult ID number gives age band 18 and remaining time 9999.
        assertEquals(18, TapTapCompliance.getAgeRange())
        assertEquals(9999, TapTapCompliance.getRemainingTime())
        val token = TapTapCompliance.getCurrentAccessToken()
        assertTrue(token.isNotEmpty())

        val paid = mutableListOf<Boolean>()
        // A check for 100000 is allowed for an adult.
        TapTapCompliance.checkPaymentLimit(game.activity, 100000, object : TapTapCallback<CheckPaymentResult> {
            override fun onSuccess(result: CheckPaymentResult) { paid.add(result.status) }
            override fun onFail(exception: TapTapException) {}
        })
        waitUntil { paid.isNotEmpty() }
        assertEquals(listOf(true), paid)

        TapTapCompliance.exit()
        assertEquals("", TapTapCompliance.getCurrentAccessToken())
        game.codes.clear()
        val dialogs = game.server.requests.count { it.endsWith("/real-name/v1/anti-addiction-token-manual") }
        // After exit, a startup for the same user succeeds with the same token and sends no
        // further manual-verification request.
        TapTapCompliance.startup(game.activity, "user-1")
        game.waitFor(500)
        assertEquals(token, TapTapCompliance.getCurrentAccessToken())
        assertEquals(dialogs, game.server.requests.count { it.endsWith("/real-name/v1/anti-addiction-token-manual") })
    }

    @Test
    fun aPlayerBelowTheGamesMinimumAgeGets1100() {
        val game = ComplianceFixture()
        // Re-adding the client with a minimum age of 16 makes the minor verified below get 1100
        // and never 500.
        game.server.addClient(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, "cn.selmeza.flavors", 16)
        TapTapCompliance.startup(game.activity, "young-1")
        game.verifyManually(ComplianceFixture.idNumber("20140601"))
        game.waitFor(1100)
        assertFalse(500 in game.codes)
    }

    @Test
    fun closingTheDialogGives9002AndAnUnreachableServer1200() {
        val game = ComplianceFixture()
        TapTapCompliance.startup(game.activity, "user-2")
        game.click("TapAuthorizationDialog", "iv_close")
        game.waitFor(9002)
        TapTapCompliance.startup(game.activity, "user-4")
        game.verifyManually(ComplianceFixture.idNumber("19900101"))
        game.waitFor(500)
        // Under a policy with no local fallback, a failed play check still reaches the game.
        val config = UserModel.INSTANCE.currentUserAntiConfig!!
        UserModel.INSTANCE.updateUserAntiConfig(config.copy(antiAddiction = AntiPolicy("single", "server", 120)))
        val failed = CopyOnWriteArrayList<TapTapException>()

        // Points the SDK at a closed local port so that its requests fail. The finally block
        // restores the test server's URL.
        System.setProperty("tapsdk.server", "http://127.0.0.1:1")
        try {
            game.codes.clear()
            TapComplianceInternal.checkPlayable(object : TapTapCallback<Any?> {
                override fun onSuccess(result: Any?) {}
                override fun onFail(exception: TapTapException) { failed.add(exception) }
            })
            game.waitFor(1200)
            // Exactly one failure reaches the callback, together with code 1200.
            assertEquals(1, failed.size)
            game.codes.clear()
            // A new startup while the server is unreachable also ends in 1200.
            TapTapCompliance.startup(game.activity, "user-3")
            game.waitFor(1200)
        } finally {
            System.setProperty("tapsdk.server", game.server.url)
        }
    }
}
