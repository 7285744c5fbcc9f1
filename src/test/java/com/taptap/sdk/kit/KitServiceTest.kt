/*
 * Drives the kit directly. It calls initializeClient with two different option sets and checks the
 * language change listener, the user agent, and the in-memory data commands reached through the
 * kit service's execute. Each test first runs startInitialize and clears what RecordingService has
 * recorded.
 */
package com.taptap.sdk.kit

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.openlog.internal.TapOpenlogInner
import com.taptap.sdk.kit.internal.service.TapTapServices
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.kit.internal.utils.localize.ITapLanguageChangeListener
import com.taptap.sdk.kit.internal.utils.localize.TapLanguageInternal
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KitServiceTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val kit get() = TapTapServices.find(TapTapServices.SERVICE_KIT)!!

    @Before
    fun setUp() {
        // Clearing after startInitialize leaves each test with only the calls its own steps make.
        TapTapKit.startInitialize(app)
        RecordingService.calls.clear()
    }

    @Test
    fun initializeClientStartsServicesByPriorityOnceAndKeepsFirstOptions() {
        TapTapKit.initializeClient(app, TapTapSdkBaseOptions("client", "token", 1, "ja"))
        // A second call with other credentials must change nothing, so client id, token and region
        // still come from the first call.
        TapTapKit.initializeClient(app, TapTapSdkBaseOptions("other", "other", 0))

        // The unlisted module (priority 0) started once, after openlog (150) had.
        assertEquals(listOf("TapTapTestUnlisted.init openlog=true"), RecordingService.calls)
        assertTrue(TapOpenlogInner.isInitialized())
        assertEquals("client", TapTapKit.clientId)
        assertEquals("token", TapTapKit.clientToken)
        assertEquals(1, TapTapKit.regionType)
        // The kit service, first by priority, took the preferred language from the options.
        assertEquals(TapLanguageInternal.JA, TapLocalizeUtil.getPreferredLanguage())
    }

    @Test
    fun setPreferredLanguageTellsListeners() {
        val heard = mutableListOf<Pair<Boolean, TapLanguageInternal>>()
        TapLocalizeUtil.registerLanguageChangeListener(object : ITapLanguageChangeListener {
            override fun onLanguageChange(isAuto: Boolean, currentLanguage: TapLanguageInternal) {
                heard.add(isAuto to currentLanguage)
            }
        })
        kit.execute(app, "setPreferredLanguage", mapOf("language" to "ko"))
        // A language that is not a string is ignored, so listeners hear exactly one change, with
        // isAuto false.
        kit.execute(app, "setPreferredLanguage", mapOf("language" to 3))

        assertEquals(listOf(false to TapLanguageInternal.KO), heard)
        assertEquals(TapLanguageInternal.KO, TapLocalizeUtil.getPreferredLanguage())
    }

    @Test
    fun setUserAgentNeedsKeyAndValue() {
        kit.execute(app, "setUserAgent", mapOf("key" to "TapSDK-Unity", "value" to "4.3.10"))
        // An empty value is refused, so only the TapSDK-Unity pair is appended to the track user
        // agent, as " key/value".
        kit.execute(app, "setUserAgent", mapOf("key" to "Empty", "value" to ""))

        assertTrue(PlatformXUA.getTrackUA().endsWith(" TapSDK-Unity/4.3.10"))
        assertFalse(PlatformXUA.getTrackUA().contains("Empty"))
    }

    @Test
    fun dataMemoryRoundTrips() {
        // A put that succeeds returns Unit, while a put with an empty key returns null, so the
        // return value tells the two cases apart.
        assertEquals(Unit, kit.execute(app, "dataMemoryPut", mapOf("key" to "k", "value" to "v")))
        assertEquals("v", kit.execute(app, "dataMemoryGet", mapOf("key" to "k")))
        assertNull(kit.execute(app, "dataMemoryGet", mapOf("key" to "missing")))
        assertNull(kit.execute(app, "dataMemoryPut", mapOf("key" to "", "value" to "v")))
    }
}
