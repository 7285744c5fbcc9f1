package com.taptap.sdk.core

import android.app.Activity
import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.core.internal.event.TapEventLogger
import com.taptap.sdk.kit.internal.service.TapTapServices
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Play time and the core service's commands, from a game's first start in this process. */
@RunWith(RobolectricTestRunner::class)
class PlayTimeTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val server = SdkTestServer.server

    private fun sentUntil(check: () -> Boolean) = waitUntil {
        TapEventLogger.flush()
        Thread.sleep(100)
        check()
    }

    private fun sent(name: String) = sentUntil { name in server.eventNames() }

    private fun count(name: String) = server.eventNames().count { it == name }

    @Test
    fun playTimeIsReportedInTheBackgroundAndThePaymentCommandSendsCharge() {
        TapTapSdk.init(app, TapTapSdkOptions(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 0))
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        Thread.sleep(1500)
        activity.pause().stop()
        sent("device_play_game")

        TapTapServices.find("TapTapCore")!!.execute(app, "trackPaymentPurchase",
            mapOf("purchase" to TapTapPurchasedEvent("o-2", "skin", 12.0, "CNY", "wechat", null)))
        sent("charge")
        val charge = server.events.last { it["name"]?.jsonPrimitive?.content == "charge" }
        assertEquals("o-2", charge["properties"]!!.jsonObject["order_id"]?.jsonPrimitive?.content)

        // A player's time goes to that player when another signs in.
        activity.restart().resume()
        TapTapEvent.setUserId("player-1")
        Thread.sleep(1500)
        TapTapEvent.setUserId("player-2")
        sentUntil {
            server.events.any { it["name"]?.jsonPrimitive?.content == "play_game" && it["user_id"]?.jsonPrimitive?.content == "player-1" }
        }

        // With auto events off, a return to the foreground counts nothing (no time is kept to be
        // reported later); turned on in the foreground, counting starts at once.
        TapEventLogger.autoEventEnable = false
        val played = count("device_play_game")
        activity.pause().stop().restart().resume()
        Thread.sleep(3500)
        TapEventLogger.autoEventEnable = true
        Thread.sleep(1500)
        activity.pause().stop()
        sentUntil { count("device_play_game") > played }
        TapEventLogger.flush()
        Thread.sleep(300)
        assertEquals(played + 1, count("device_play_game"))
    }
}
