/*
 * Runs a minor through compliance against a server whose clock the test controls through
 * nowMillis. The first test starts just before the play window closes. It checks that timing stops
 * and resumes with the screen's lifecycle and checks the payment limits. It then lets the time run
 * out until the server reports 1030 and the health reminder shows. The second test fixes the clock
 * outside the window, so the reminder appears straight after verification.
 */
package com.taptap.sdk.compilance

import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.model.TimingModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.runners.MethodSorters
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDateTime

/** In name order: the first test starts the SDK with its own screen, whose lifecycle it follows. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class ComplianceMinorTest {

    @Test
    fun aMinorPlaysInsideTheWindowUntilTheTimeRunsOutAndPaysWithinItsBand() {
        val game = ComplianceFixture()
        // This instant is five seconds before 21:00 in the server's zone, so the minor has between
        // 1 and 5 seconds left.
        val saturday = LocalDateTime.of(2026, 12, 19, 20, 59, 55).atZone(game.server.zone).toInstant().toEpochMilli()
        // The server's clock follows the device's, which the test moves for the countdown.
        val started = SystemClock.uptimeMillis()
        // The server clock moves with SystemClock.uptimeMillis, which Robolectric advances when
        // the main looper is idled for a duration, so the countdown follows idleFor.
        game.server.nowMillis = { saturday + (SystemClock.uptimeMillis() - started) }
        TapTapCompliance.startup(game.activity, "minor-1")
        game.verifyManually(ComplianceFixture.idNumber("20140601"))
        game.waitFor(500)
        // The birth date in the ID number gives band 8, a minor band.
        assertEquals(8, TapTapCompliance.getAgeRange())
        assertTrue(TapTapCompliance.getRemainingTime() in 1..5)
        // Stopping the screen stops timing, and starting it again resumes timing.
        game.screen.pause().stop()
        assertFalse(TimingModel.isTiming)
        game.screen.start().resume()
        waitUntil { TimingModel.isTiming }
        // With seconds left, the countdown runs and the next heartbeat round stays queued beside it.
        waitUntil { TimingModel.handler?.run { hasMessages(1) && hasMessages(0) } == true }

        val checks = mutableListOf<Boolean>()
        val callback = object : TapTapCallback<CheckPaymentResult> {
            override fun onSuccess(result: CheckPaymentResult) { checks.add(result.status) }
            override fun onFail(exception: TapTapException) {}
        }
        // 6000 is over the limit, so the check answers false. The reminder dialog it opens is then
        // closed with its function button.
        TapTapCompliance.checkPaymentLimit(game.activity, 6000, callback)
        game.click("HealthReminderDialog", "tv_function_button")
        // Once the server has recorded the 4000, a further 1000 is still allowed, which gives
        // true.
        TapTapCompliance.submitPayment(4000)
        waitUntil { game.server.monthlyPaid.values.sum() == 4000 }
        TapTapCompliance.checkPaymentLimit(game.activity, 1000, callback)
        waitUntil { checks.size == 2 }
        assertEquals(listOf(false, true), checks)

        // The countdown runs on the timing thread, second by second, then the server says no.
        waitUntil(20) {
            // Each pass moves the device clock, and with it the server clock, by one second until
            // 1030 arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            1030 in game.codes
        }
        assertEquals(0, TapTapCompliance.getRemainingTime())
        assertReminder(game)
        waitUntil { !TimingModel.isTiming }
        // Only two codes were heard, the successful verification and the time-out, because the
        // payment checks added none.
        assertEquals(listOf(500, 1030), game.codes)
        game.click("HealthReminderDialog", "tv_switch_account_button")
        game.waitFor(1001)
    }

    /**
     * Checks the reminder's title, its tip and its button text by resource name.
     */
    private fun assertReminder(game: ComplianceFixture) {
        val reminder = game.dialog("HealthReminderDialog")
        fun text(id: String) = reminder.findViewById<TextView>(reminder.resources.getIdentifier(id, "id", game.activity.packageName))!!.text.toString()
        assertEquals("健康游戏提示", text("tv_title"))
        assertEquals("当前时段不可游戏，请合理安排时间", text("tv_limit_tips"))
        assertEquals("退出游戏", text("tv_function_button"))
    }

    @Test
    fun theReminderSwitchesAccount() {
        val game = ComplianceFixture()
        // A weekday noon lies outside the minor's play window, so verification leads straight to
        // 1030.
        val wednesdayNoon = LocalDateTime.of(2026, 12, 16, 12, 0).atZone(game.server.zone).toInstant().toEpochMilli()
        game.server.nowMillis = { wednesdayNoon }
        TapTapCompliance.startup(game.activity, "minor-2")
        game.verifyManually(ComplianceFixture.idNumber("20140601"))
        game.waitFor(1030)

        assertReminder(game)
        game.click("HealthReminderDialog", "tv_switch_account_button")
        game.waitFor(1001)
        // Switching account also clears the access token.
        assertEquals("", TapTapCompliance.getCurrentAccessToken())
    }
}
