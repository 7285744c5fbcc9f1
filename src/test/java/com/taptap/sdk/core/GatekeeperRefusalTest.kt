/*
 * With a client id the test server does not know, init still sends the gatekeeper request, and
 * afterwards both auto events and the heartbeat must read as off. The auto-event switch is polled
 * because the answer is applied some time after the request is seen.
 */
package com.taptap.sdk.core

import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.core.internal.TapGatekeeperManager
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GatekeeperRefusalTest {

    @Test
    fun anUnknownClientTurnsTheModulesOff() {
        val server = SdkTestServer.server
        TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions("stranger", "token", 0))

        waitUntil { server.requests.any { it.endsWith("/sdk-core/v1/gatekeeper") } }
        waitUntil { !TapGatekeeperManager.isAutoEventEnable() }
        assertFalse(TapGatekeeperManager.isHeartbeatEnable())
    }
}
