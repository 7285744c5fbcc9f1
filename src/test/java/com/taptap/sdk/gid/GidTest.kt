/*
 * Follows the game id through its service commands. An id left in the old preferences file is
 * migrated, callbacks hear a sequence of coded results, and the server's id replaces the old one
 * under a new file and key. A second start sends the cached id back. Callbacks are added and
 * removed through execute, and results are recorded as "code:value" strings.
 */
package com.taptap.sdk.gid

import android.content.Context
import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.gid.internal.TapTapGidInner
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.service.ITapServiceCallback
import com.taptap.sdk.kit.internal.service.TapTapServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class GidTest {

    @Test
    fun theOldCacheIsMigratedNotifiedThenReplacedByTheServersId() {
        val app = RuntimeEnvironment.getApplication()
        val server = SdkTestServer.server
        // Uses commit rather than apply so that the old id is on disk before the service reads it
        // during init.
        app.getSharedPreferences("tapsdk_gid", Context.MODE_PRIVATE).edit().putString("gid", "old-gid").commit()
        val heard = CopyOnWriteArrayList<String>()
        val callback = object : ITapServiceCallback {
            override fun onResult(code: Int, result: String?) { heard.add("$code:$result") }
        }
        val gid = TapTapServices.find("TapTapGid")!!
        gid.execute(app, "registerCallback", mapOf("callback" to callback))

        TapTapSdk.init(app, TapTapSdkOptions(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 0))
        // Code 2 carries the server's id. The recorded order is 3 with null when registering, then
        // 1 with the migrated old id, then 2.
        waitUntil(15) { heard.any { it.startsWith("2:") } }
        val id = heard.last().substringAfter(":")
        assertEquals(listOf("3:null", "1:old-gid", "2:$id"), heard)
        assertEquals(id, gid.execute(app, "getGid", emptyMap<String, Any>()))
        assertNull(app.getSharedPreferences("tapsdk_gid", Context.MODE_PRIVATE).getString("gid", null))
        assertEquals(id, app.getSharedPreferences("com.taptap.sdk.gid", Context.MODE_PRIVATE).getString("gid_0", null))

        // Registering the same callback again adds no call, and after it is unregistered nothing
        // more reaches it, so heard stays at three entries.
        gid.execute(app, "registerCallback", mapOf("callback" to callback))
        gid.execute(app, "unregisterCallback", mapOf("callback" to callback))
        val other = CopyOnWriteArrayList<String>()
        gid.execute(app, "registerCallback", mapOf("callback" to object : ITapServiceCallback {
            override fun onResult(code: Int, result: String?) { other.add("$code:$result") }
        }))
        assertEquals(3, heard.size)
        assertEquals(listOf("3:$id"), other)

        // The next start sends the cached id with the device's data, and the device keeps it.
        (TapTapGidInner::class.java.getDeclaredField("initialized").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        gid.init(app, TapTapSdkBaseOptions(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 0), null)
        waitUntil(15) { other.size == 3 }
        assertEquals(listOf("3:$id", "1:$id", "2:$id"), other)
    }
}
