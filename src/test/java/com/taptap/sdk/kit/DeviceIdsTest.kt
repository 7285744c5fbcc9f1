/*
 * Checks that a device advertising id, set on the id helper before init, reaches Themis, an
 * openlog technology log and the heartbeat state. The companion holds the shared check so that the
 * global-region test can reuse it with a different key and id.
 */
package com.taptap.sdk.kit

import com.bun.miitmdid.core.MdidSdkHelper
import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.openlog.internal.log.technology.TapLogTechnologyQueue
import com.taptap.sdk.themis.lite.ThemisLite
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceIdsTest {

    @Test
    fun theDevicesOaidReachesThemisOpenlogAndTheHeartbeat() {
        MdidSdkHelper.deviceOaid = "OAID-ORBIT-31"
        assertDeviceIdReachesThemisOpenlogAndTheHeartbeat(TapTapSdkOptions(
            SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 0, oaidCert = "cert-1"), "oaid", "OAID-ORBIT-31")
    }

    companion object {
        /** Starts the SDK; the device's [key] ("oaid" or "gaid") must reach Themis, openlog and the heartbeat. */
        fun assertDeviceIdReachesThemisOpenlogAndTheHeartbeat(options: TapTapSdkOptions, key: String, id: String) {
            val server = SdkTestServer.server
            TapTapSdk.init(RuntimeEnvironment.getApplication(), options)
            // Flushes the technology log queue on every poll and also waits for the device query
            // request, so both have been sent before the asserts run.
            waitUntil(20) {
                TapLogTechnologyQueue.INSTANCE.flush()
                Thread.sleep(100)
                server.logs.any { it["action"] == "gid__query_$key" } && server.requests.any { it.endsWith("/device/v1/query") }
            }
            val themis = JSONObject(JSONObject(ThemisLite.getOneIdData()).getString("data"))
            // Themis holds the id prefixed with the upper-cased first letter of the key, for
            // example "O:OAID-ORBIT-31" for oaid or "G:GAID-7" for gaid.
            assertEquals("${key[0].uppercaseChar()}:$id", themis.getString("adid"))
            assertEquals(id, server.logs.first { it["action"] == "gid__query_$key" }[key])
            val heartbeat = JSONObject(File(TapTapKit.context.filesDir, "tapsdk/heartbeat_state.json").readText())
            assertEquals(id, heartbeat.getJSONObject("extra").getString(key))
        }
    }
}
