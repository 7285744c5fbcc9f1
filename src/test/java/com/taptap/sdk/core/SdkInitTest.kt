/*
 * Checks SDK start-up end to end against the test server. An init with a blank token, or with a
 * blank client id, leaves the SDK uninitialised and sends nothing. A full set of credentials
 * initialises the core, sets the kit's client id, starts openlog and sends a device_login event.
 * The test then waits until the gatekeeper answer is stored in shared preferences and checks the
 * switches and the achievement URL that the core service returns.
 */
package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.core.internal.TapGatekeeperManager
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.service.TapTapServices
import com.taptap.sdk.openlog.internal.TapOpenlogInner
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkInitTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val server = SdkTestServer.server

    @Test
    fun initRefusesEmptyCredentialsThenStartsAppliesTheGatekeeperAndSendsDeviceLogin() {
        // Set before init so that the server's answer differs from the all-on cached switches,
        // which makes the change visible.
        server.heartbeatSwitch = false
        TapTapSdk.init(app, TapTapSdkOptions(SdkTestServer.CLIENT_ID, "", 0))
        TapTapSdk.init(app, TapTapSdkOptions("", SdkTestServer.CLIENT_TOKEN, 0))
        assertFalse(TapTapSdkInner.isInitialized())
        // An empty request list shows that the refused inits did not reach the network at all.
        assertTrue(server.requests.isEmpty())

        TapTapSdk.init(app, TapTapSdkOptions(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 0))

        assertTrue(TapTapSdkInner.isInitialized())
        assertEquals(SdkTestServer.CLIENT_ID, TapTapKit.clientId)
        assertTrue(TapOpenlogInner.isInitialized())
        waitUntil { "device_login" in server.eventNames() }
        val login = server.events.first { it["name"]?.jsonPrimitive?.content == "device_login" }
        assertEquals(SdkTestServer.CLIENT_ID, login["client_id"]?.jsonPrimitive?.content)
        assertEquals("Android", login["properties"]!!.jsonObject["os"]?.jsonPrimitive?.content)

        // The cached switches (all on) applied first, then the server's answer, kept for the next start.
        val prefs = app.getSharedPreferences("com.taptap.sdk.GATEKEEPER_SETTING", Context.MODE_PRIVATE)
        // The stored JSON marks the point at which the server's answer has arrived. Once it has,
        // the heartbeat is expected off and auto events still on.
        waitUntil { prefs.getString("key_gatekeeper", "")!!.contains("\"heartbeat\":false") }
        assertFalse(TapGatekeeperManager.isHeartbeatEnable())
        assertTrue(TapGatekeeperManager.isAutoEventEnable())
        assertEquals(
            "https://achievement.example/client-1/webview",
            TapTapServices.find("TapTapCore")!!.execute(app, "getAchievementUrl", mapOf("type" to "webview"))
        )
    }
}
