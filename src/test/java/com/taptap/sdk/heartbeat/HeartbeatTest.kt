/*
 * Checks the heartbeat module through the JSON state file under the app's files directory. The
 * gatekeeper's answer stops it and enable starts it again. Foreground and background follow the
 * activity lifecycle. The open id, game user id, OAID and preferred language, set through the kit
 * and heartbeat services, are written into that state.
 */
package com.taptap.sdk.heartbeat

import android.app.Activity
import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.service.TapTapServices
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HeartbeatTest {

    /** What the native heartbeat holds, as its stand-in writes it. */
    private fun state(): JSONObject? = File(TapTapKit.context.filesDir, "tapsdk/heartbeat_state.json")
        .takeIf { it.exists() }?.let { JSONObject(it.readText()) }

    @Test
    fun theGatekeeperSwitchesTheHeartbeatAndTheGameStateReachesIt() {
        val app = RuntimeEnvironment.getApplication()
        val server = SdkTestServer.server
        // Makes the server's gatekeeper answer turn the heartbeat off.
        server.heartbeatSwitch = false
        TapTapSdk.init(app, TapTapSdkOptions(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 0))
        val heartbeat = TapTapServices.find("TapTapHeartbeat")!!
        // Started on the cached switch (on), stopped when the server's answer turns it off.
        waitUntil { state()?.getBoolean("started") == false }
        assertEquals(SdkTestServer.CLIENT_ID, state()!!.getJSONObject("params").getString("client_id"))
        // The service answers isStart with the string "false" or "true", not with a Boolean.
        assertEquals("false", heartbeat.execute(app, "isStart", emptyMap<String, Any>()))

        heartbeat.execute(app, "enable", mapOf("enable" to true))
        assertEquals("true", heartbeat.execute(app, "isStart", emptyMap<String, Any>()))
        // Pausing and stopping this single activity sends the app to the background, and start
        // alone brings it back to the foreground.
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        screen.pause().stop()
        waitUntil { !state()!!.getBoolean("foreground") }
        screen.start()
        waitUntil { state()!!.getBoolean("foreground") }

        val kit = TapTapServices.find("TapTapKit")!!
        kit.execute(app, "setOpenId", mapOf("openId" to "open-1"))
        assertEquals("open-1", state()!!.getString("open_id"))
        // An empty open id clears the stored value to JSON null instead of writing an empty
        // string.
        kit.execute(app, "setOpenId", mapOf("openId" to ""))
        assertTrue(state()!!.isNull("open_id"))
        kit.execute(app, "setGameUserId", mapOf("gameUserId" to "player-9"))
        heartbeat.execute(app, "setOaid", mapOf("oaid" to "oaid-1"))
        kit.execute(app, "setPreferredLanguage", mapOf("language" to "en"))
        // The game user id and the OAID go into the extra object, while the language goes into
        // config.common as sdk_locale.
        val extra = state()!!.getJSONObject("extra")
        assertEquals("player-9", extra.getString("game_user_id"))
        assertEquals("oaid-1", extra.getString("oaid"))
        assertEquals("en", state()!!.getJSONObject("config").getJSONObject("common").getString("sdk_locale"))
    }
}
