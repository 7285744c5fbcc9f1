/*
 * Checks TapDataStore's batching, in-flight handling, count cap and persistence across instances,
 * using a small comparable item. It also checks that the activity lifecycle tracker reports one
 * foreground and one background across two activities.
 */
package com.taptap.sdk.kit

import android.app.Activity
import android.content.Context
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.store.ITapData
import com.taptap.sdk.kit.internal.store.TapDataStore
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleCallbacks
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KitStoreTest {

    /**
     * Items are ordered by n through compareTo, which ITapData requires. Data class equality lets
     * the asserts compare whole lists.
     */
    data class Item(val n: Int) : ITapData<Item> {
        override fun compareTo(other: Item) = n.compareTo(other.n)
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun storeHandsOutBatchesAndKeepsWhatWasNotSentAcrossRestarts() {
        val store = TapDataStore<Item>(app, "items", 60, 1024 * 1024)
        (1..55).forEach { store.addData(Item(it)) }

        // A batch holds at most 50 items: with 55 stored, the first batch is items 1 to 50, and a
        // second call hands out nothing while those are in flight.
        val batch = store.obtainData()
        assertEquals((1..50).map { Item(it) }, batch)
        assertTrue(store.obtainData().isEmpty())
        // Passing true puts the in-flight items back, so all 55 count again. Passing false below
        // drops them, leaving items 51 to 55 for a new store with the same name.
        store.clearInFlightAndStats(true)
        assertEquals(55, store.getAccumulatedDataCount())

        store.obtainData()
        store.clearInFlightAndStats(false)
        val restarted = TapDataStore<Item>(app, "items", 60, 1024 * 1024)
        assertEquals((51..55).map { Item(it) }, restarted.obtainData())
    }

    @Test
    fun storeDropsTheOldestPastItsCount() {
        val store = TapDataStore<Item>(app, "capped", 3, 1024 * 1024)
        (1..5).forEach { store.addData(Item(it)) }
        // With a count limit of 3, adding five items keeps only the newest three.
        assertEquals(listOf(Item(3), Item(4), Item(5)), store.obtainData())
    }

    @Test
    fun trackerTellsForegroundAndBackground() {
        TapTapKit.startInitialize(app)
        val heard = mutableListOf<String>()
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(object : TapActivityLifecycleCallbacks {
            override fun onForeground(context: Context) { heard.add("foreground") }
            override fun onBackground(context: Context) { heard.add("background") }
        })
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(TapActivityLifecycleTracker.isAppForeground)
        first.pause().stop()
        // Background is reported only when the second activity stops, and setting up the second
        // activity does not report foreground again.
        second.pause().stop()

        assertEquals(listOf("foreground", "background"), heard)
    }
}
