/*
 * Checks that logs reported through the openlog service reach the SdkTestServer. After SDK init,
 * obtainOpenlog gives null for an unknown project and a logger for TapCompliance. That logger
 * reports one business event and one technical event. Both queues are then flushed until the
 * server holds both, and the stored fields are compared.
 */
package com.taptap.sdk.openlog

import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.TapTapServices
import com.taptap.sdk.openlog.internal.log.business.TapLogBusinessQueue
import com.taptap.sdk.openlog.internal.log.technology.TapLogTechnologyQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OpenlogTest {

    @Test
    fun businessAndTechnicalLogsReachTheServerSignedAndDecodable() {
        val app = RuntimeEnvironment.getApplication()
        val server = SdkTestServer.server
        TapTapSdk.init(app, TapTapSdkOptions(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 0))
        val openlog = TapTapServices.find("TapTapOpenlog")!!
        assertNull(openlog.execute(app, "obtainOpenlog", mapOf("project" to "Unknown", "projectVersion" to "1")))
        val logger = openlog.execute(app, "obtainOpenlog",
            mapOf("project" to "TapCompliance", "projectVersion" to "4.3.10")) as ITapOpenlog

        logger.reportBusinessLog("compliance_start", mapOf("session" to "s-1"))
        logger.reportTechnicalLog("compliance_http", mapOf("code" to "200"))
        // Each poll flushes both queues itself, so the check does not depend on when the queues
        // would send on their own.
        waitUntil(20) {
            TapLogBusinessQueue.flush()
            TapLogTechnologyQueue.INSTANCE.flush()
            Thread.sleep(100)
            server.logs.any { it["action"] == "compliance_http" } && server.logs.any { it["action"] == "compliance_start" }
        }

        val business = server.logs.first { it["action"] == "compliance_start" }
        assertEquals("tapsdk", business["_store"])
        assertEquals("s-1", business["session"])
        assertEquals("TapCompliance", business["tapsdk_project"])
        val technical = server.logs.first { it["action"] == "compliance_http" }
        assertEquals("tapsdk-apm", technical["_store"])
        // Technical args arrive as the map serialized to JSON, while the business log's entries
        // arrive as top-level fields such as session.
        assertEquals("{\"code\":\"200\"}", technical["args"])
    }
}
