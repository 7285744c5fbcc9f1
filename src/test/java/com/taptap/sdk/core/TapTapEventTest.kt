/*
 * Exercises the public event API against the test server, after a fresh init in each test. It
 * covers properties merged into logged events, state captured at call time while the event worker
 * is blocked, and validation that drops bad names, keys and values. It also covers user-scoped and
 * device-scoped events, batching, and persistence of an upload that failed. Events are read back
 * by flushing the logger and polling the server until an event with the wanted name shows up.
 */
package com.taptap.sdk.core

import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.core.internal.event.TapEventBean
import com.taptap.sdk.core.internal.event.TapEventLogger
import com.taptap.sdk.core.internal.event.TapEventQueue
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.store.TapDataStore
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class TapTapEventTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val server = SdkTestServer.server

    @Before
    fun setUp() {
        TapTapSdk.init(app, TapTapSdkOptions(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 0, enableLog = true))
    }

    /**
     * Flushes on every poll because a single flush may run before the event has been queued.
     * Returns the latest event with that name, so a test that logs the same name twice sees the
     * newer one.
     */
    private fun event(name: String): JsonObject {
        waitUntil {
            TapEventLogger.flush()
            Thread.sleep(100)
            name in server.eventNames()
        }
        return server.events.last { it["name"]?.jsonPrimitive?.content == name }
    }

    /**
     * Returns the property's string content, so numbers and booleans come back as text such as "3"
     * or "true". Returns null when the key is absent.
     */
    private fun JsonObject.prop(key: String) = this["properties"]!!.jsonObject[key]?.jsonPrimitive?.content

    @Test
    fun loggedEventsCarryGeneralCommonDynamicAndOwnProperties() {
        TapTapEvent.addCommon("level", 3)
        TapTapEvent.addCommon(JSONObject().put("channel_x", "store").put("gone", "x"))
        // Clears only the named key: "gone" is removed while "channel_x" stays.
        TapTapEvent.clearCommonProperties("gone")
        TapTapEvent.registerDynamicProperties(object : TapTapEvent.TapEventDynamicProperties {
            override fun getDynamicProperties() = JSONObject().put("hp", 42)
        })
        TapTapEvent.logEvent("boss_killed", JSONObject().put("boss", "dragon"))

        val e = event("boss_killed")
        assertEquals("track", e["type"]?.jsonPrimitive?.content)
        assertEquals("dragon", e.prop("boss"))
        assertEquals("3", e.prop("level"))
        assertEquals("store", e.prop("channel_x"))
        assertEquals("42", e.prop("hp"))
        assertNull(e.prop("gone"))
        // Ties this test to the version the SDK reports, so a version change also changes this
        // expectation.
        assertEquals("4.3.10", e.prop("sdk_version"))

        TapTapEvent.clearAllCommonProperties()
        TapTapEvent.logEvent("after_clear")
        assertNull(event("after_clear").prop("level"))
    }

    @Test
    fun anEventKeepsThePropertiesAndTimeOfItsCallWhileTheWorkerIsBusy() {
        // The latch parks the single event thread, so the logEvent below waits behind it and is
        // processed only after countDown.
        val busy = CountDownLatch(1)
        TapEventQueue.singleThreadExecutor.execute { busy.await() }
        var hp = 1
        TapTapEvent.registerDynamicProperties(object : TapTapEvent.TapEventDynamicProperties {
            override fun getDynamicProperties() = JSONObject().put("hp", hp)
        })
        TapTapEvent.addCommon("stage", "forest")
        // The event is processed at least 500 ms later, yet its time must be within 500 ms of this
        // moment, so the time is taken when logEvent is called.
        val loggedAt = System.currentTimeMillis()
        TapTapEvent.logEvent("enter_stage")
        // Changing the common property and the dynamic value after the call must not reach the
        // queued event. It keeps stage "forest" and hp 1, so both are read when logEvent is
        // called, not when the worker runs.
        TapTapEvent.addCommon("stage", "desert")
        hp = 2
        Thread.sleep(500)
        busy.countDown()

        val e = event("enter_stage")
        assertEquals("forest", e.prop("stage"))
        assertEquals("1", e.prop("hp"))
        assertTrue(e["time"]!!.jsonPrimitive.long - loggedAt < 500)
    }

    @Test
    fun invalidNamesKeysAndValuesAreDropped() {
        TapTapEvent.logEvent("")
        // A name of 257 characters is one over the 256 limit checked at the end of the test, so
        // this event is dropped.
        TapTapEvent.logEvent("x".repeat(257))
        TapTapEvent.addCommon("k".repeat(257), 1)
        // A value of an unsupported type is dropped, and the key is missing from later events.
        TapTapEvent.addCommon("bad_value", Any())
        // Inside one event, the over-long string value is dropped, the array keeps only its string
        // element, and the boolean survives.
        TapTapEvent.logEvent("checked", JSONObject()
            .put("long", "v".repeat(257))
            .put("list", JSONArray().put("a").put(1))
            .put("when", java.util.Date(0))
            .put("ok", true))

        val e = event("checked")
        assertNull(e.prop("long"))
        // The list is compared as raw JSON because prop() reads only primitives.
        assertEquals("[\"a\"]", e["properties"]!!.jsonObject["list"].toString())
        assertEquals("true", e.prop("ok"))
        assertFalse(e["properties"]!!.jsonObject.containsKey("bad_value"))
        val tracked = server.events.filter { it["type"]?.jsonPrimitive?.content == "track" }
        assertFalse(tracked.any { it["name"]?.jsonPrimitive?.content.let { n -> n.isNullOrEmpty() || n.length > 256 } })
    }

    @Test
    fun userEventsNeedAUserAndCarryIt() {
        // With no user id set yet, this user_add and this purchase are dropped. The counts below
        // find exactly one user_add and one charge, both sent after login.
        TapTapEvent.userAdd(JSONObject().put("coins", 1))
        TapTapEvent.logPurchasedEvent(TapTapPurchasedEvent("o-0", "gem", 6.0, "CNY", "alipay", null))
        // An id containing spaces is refused, so the user_login checked next belongs to player_1.
        TapTapEvent.setUserId("bad id with spaces")
        TapTapEvent.setUserId("player_1")
        assertEquals("player_1", event("user_login")["user_id"]?.jsonPrimitive?.content)

        TapTapEvent.userAdd(JSONObject().put("coins", 5))
        TapTapEvent.userInitialize(JSONObject().put("first_seen", "today"))
        TapTapEvent.userUpdate(JSONObject().put("vip", 2))
        TapTapEvent.deviceAdd(JSONObject().put("boots", 1))
        TapTapEvent.deviceInitialize(JSONObject().put("model_seen", "x"))
        TapTapEvent.logPurchasedEvent(TapTapPurchasedEvent("o-1", "gem", 6.0, "CNY", "alipay", null))
        val charge = event("charge")
        assertEquals("o-1", charge.prop("order_id"))
        assertEquals("player_1", charge["user_id"]?.jsonPrimitive?.content)
        val types = server.events.mapNotNull { it["type"]?.jsonPrimitive?.content }
        assertEquals(1, types.count { it == "user_add" })
        assertTrue(types.containsAll(listOf("user_initialise", "user_update", "device_add", "device_initialise", "device_update")))
        assertEquals(1, server.events.count { it["name"]?.jsonPrimitive?.content == "charge" })

        // After clearUser, events carry no user_id field at all.
        TapTapEvent.clearUser()
        TapTapEvent.logEvent("anonymous")
        assertNull(event("anonymous")["user_id"])
    }

    @Test
    fun fiftyEventsGoAtOnceAndAFailedUploadIsKeptForTheNextStart() {
        // All fifty logged events must reach the server before the wait of 5 runs out, which the
        // test takes to mean they are sent together.
        repeat(50) { TapTapEvent.logEvent("burst_$it") }
        waitUntil(5) { "burst_49" in server.eventNames() }

        // Pointing the HTTP base at port 1 on localhost makes the upload fail to connect. The
        // finally block restores the test server's URL so the following steps and tests are not
        // affected.
        System.setProperty(TapHttp.SERVER_PROPERTY, "http://127.0.0.1:1")
        try {
            TapTapEvent.logEvent("offline")
            TapEventLogger.flush()
            // A new store with the same name and limits (1000, and 1L shl 24, that is 16777216)
            // reads what the logger persisted. It is polled until the failed upload has left
            // something there.
            waitUntil { TapDataStore<TapEventBean>(TapTapKit.context, "TapEvent_persistedData", 1000, 1L shl 24).getAccumulatedDataCount() > 0 }
        } finally {
            System.setProperty(TapHttp.SERVER_PROPERTY, server.url)
        }
        // A second fresh store, as at the next start, must hand out exactly the one failed event,
        // which shows the earlier burst was not kept.
        val restarted = TapDataStore<TapEventBean>(TapTapKit.context, "TapEvent_persistedData", 1000, 1L shl 24).obtainData()
        assertEquals(listOf("offline"), restarted.map { it.eventName })
    }
}
