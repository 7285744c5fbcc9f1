/*
 * Starts the SDK with region 2 and checks that no device id query is sent, even after the
 * gatekeeper request and a further wait.
 */
package com.taptap.sdk.gid

import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GidOtherRegionTest {

    @Test
    fun aRegionOtherThanChinaOrGlobalQueriesNothing() {
        val server = SdkTestServer.server
        TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 2))
        waitUntil { server.requests.any { it.endsWith("/sdk-core/v1/gatekeeper") } }
        // A fixed sleep gives a query time to appear, because waiting on a condition cannot prove
        // that something never happens.
        Thread.sleep(1500)
        assertFalse(server.requests.any { it.endsWith("/device/v1/query") })
    }
}
