/*
 * Runs the shared device-id check with region 1 and a GAID set on the advertising id client, and
 * expects the id under the "gaid" key everywhere.
 */
package com.taptap.sdk.kit

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.DeviceIdsTest.Companion.assertDeviceIdReachesThemisOpenlogAndTheHeartbeat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Outside China (region 1) the GAID stands where the OAID stands in China. */
@RunWith(RobolectricTestRunner::class)
class DeviceIdsGlobalTest {

    @Test
    fun theDevicesGaidReachesThemisOpenlogAndTheHeartbeat() {
        // Set before init so that the id is present when the SDK first asks for it.
        AdvertisingIdClient.deviceGaid = "GAID-7"
        assertDeviceIdReachesThemisOpenlogAndTheHeartbeat(
            TapTapSdkOptions(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 1), "gaid", "GAID-7")
    }
}
