/*
 * Checks compliance rules without the server. It covers the remaining-time text, the night-window
 * countdown, the local play check, the config callback's fallback age, and UserInfo's adult test
 * and countdown floor. The local play test writes into the UserModel singleton, so the config and
 * user it sets replace whatever was there before.
 */
package com.taptap.sdk.compilance

import com.taptap.sdk.compilance.bean.AgeCheckResult
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.Local
import com.taptap.sdk.compilance.bean.TimeRangeConfig
import com.taptap.sdk.compilance.bean.TipsDesc
import com.taptap.sdk.compilance.bean.UITipsText
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.bean.UserInfo
import com.taptap.sdk.compilance.internal.FetchUserAntiConfigCallback
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.model.PlayLogModel
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ComplianceRulesTest {

    /**
     * Parses the time in the JVM's default time zone and returns epoch milliseconds.
     */
    private fun at(time: String) = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time)!!.time

    @Test
    fun remainingTimeTextsRoundToMinutesOrShowSeconds() {
        // The # … # span and the unit are rewritten: 90 seconds becomes 2 minutes, 30 seconds is
        // shown as 30 秒, and text without the marker comes back unchanged.
        val text = "剩余 # \${remaining} # 分钟"
        assertEquals("剩余 2 分钟", TapComplianceSettings.getRestTime(text, 90))
        assertEquals("剩余 30 秒", TapComplianceSettings.getRestTime(text, 30))
        assertEquals("no marker", TapComplianceSettings.getRestTime("no marker", 30))
    }

    @Test
    fun theNightWindowCountsDownOnlyInsideIt() {
        // At 20:30 inside a 20:00–21:00 window, 1800 seconds remain until the end. After the
        // window, or with empty bounds, the result is 0.
        assertEquals(1800, TapComplianceSettings.getTimeToNightStrict("20:00", "21:00", at("2026-12-19 20:30")))
        assertEquals(0, TapComplianceSettings.getTimeToNightStrict("20:00", "21:00", at("2026-12-19 21:30")))
        assertEquals(0, TapComplianceSettings.getTimeToNightStrict("", "", at("2026-12-19 20:30")))
    }

    @Test
    fun localCheckLetsMinorsPlayOnlyOnHolidaysAndAdultsAlways() {
        // Today in yyyy-MM-dd format. Listing it as a holiday below makes the play check answer
        // with the open text.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val texts = UITipsText(TipsDesc("ok", "# \${remaining} # 分钟"), TipsDesc("no", "not now"))
        // An all-day window whose only holiday is a long-past date, so today is not a holiday.
        val config = UserAntiConfig(local = Local(TimeRangeConfig("00:00", "23:59", texts, listOf("1999-01-01"))))
        UserModel.INSTANCE.updateUserAntiConfig(config)
        UserModel.INSTANCE.updateCurrentUserInfo(UserInfo(ageLimit = 8, accessToken = "t"))
        // For a minor on a non-holiday, first is true, no time remains, and the title comes from
        // the closed text.
        val closed = PlayLogModel.checkPlayableLocally()
        assertTrue(closed.first)
        assertEquals(0, closed.second.remainTime)
        assertEquals("no", closed.second.title)

        UserModel.INSTANCE.updateUserAntiConfig(config.copy(local = Local(TimeRangeConfig("00:00", "23:59", texts, listOf(today)))))
        assertEquals("ok", PlayLogModel.checkPlayableLocally().second.title)

        // Age band 110 counts as adult, so first is false and 9999 remains whatever the date.
        UserModel.INSTANCE.updateCurrentUserInfo(UserInfo(ageLimit = 110, accessToken = "t"))
        val adult = PlayLogModel.checkPlayableLocally()
        assertFalse(adult.first)
        assertEquals(9999, adult.second.remainTime)
    }

    @Test
    fun aConfigWithoutTheRealNameStateStillAnswers() {
        val answers = mutableListOf<Any>()
        // The config carries an age-check result but no real-name state, and the callback still
        // succeeds with age limit 100.
        FetchUserAntiConfigCallback(IdentityVerifyState("pass", "t"), object : TapTapCallback<IdentityVerifyState> {
            override fun onSuccess(result: IdentityVerifyState) { answers.add(result.ageLimit) }
            override fun onFail(exception: TapTapException) { answers.add("failed") }
        }).onSuccess(UserAntiConfig(ageCheckResult = AgeCheckResult(true)))
        assertEquals(listOf<Any>(100), answers)
    }

    @Test
    fun onlyTheAdultBandsAreAdultAndTheCountdownStopsAtZero() {
        // Bands 18 and 110 are adult, while 16 is not.
        assertTrue(UserInfo(ageLimit = 18).isAdult())
        assertTrue(UserInfo(ageLimit = 110).isAdult())
        assertFalse(UserInfo(ageLimit = 16).isAdult())
        // updateRemainTime counts down: 2 minus 1 leaves 1, and subtracting 5 more stops at 0
        // instead of going negative.
        val user = UserInfo(remainTime = 2)
        user.updateRemainTime(1)
        user.updateRemainTime(5)
        assertEquals(0, user.getRemainTime())
    }
}
