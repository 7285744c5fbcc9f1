/*
 * Turns the application's activity callbacks into foreground and background events by counting
 * started activities. init registers one application-level listener per process. That listener
 * forwards every callback to each listener added through registerActivityLifecycleCallbacks, and
 * its started count also backs isAppForeground.
 */
package com.taptap.sdk.kit.internal.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Activity callbacks with the app's move to the foreground (first activity started) and to the
 * background (last activity stopped).
 */
interface TapActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Called with the activity whose start took the count from 0 to 1.
     */
    fun onForeground(context: Context) {}

    /**
     * Called with the activity whose stop left the count at 0.
     */
    fun onBackground(context: Context) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}

object TapActivityLifecycleTracker {

    /**
     * Copy-on-write, so listeners may be added or removed while a callback is being forwarded
     * without disturbing that pass.
     */
    private val callbacks = CopyOnWriteArrayList<TapActivityLifecycleCallbacks>()
    private val registered = AtomicBoolean(false)
    private var startedCount = 0

    val isAppForeground: Boolean
        get() = startedCount > 0

    fun init(application: Application) {
        // Only the first call registers; later calls return at once, even when they pass another
        // Application.
        if (!registered.compareAndSet(false, true)) return
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
                callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }

            override fun onActivityStarted(activity: Activity) {
                // Example with two activities: A starts (count 1, and onForeground fires before
                // A's started callback), then B starts (2). A stops (1), then B stops (0, and
                // onBackground fires after B's stopped callback).
                startedCount++
                if (startedCount == 1) callbacks.forEach { it.onForeground(activity) }
                callbacks.forEach { it.onActivityStarted(activity) }
            }

            override fun onActivityResumed(activity: Activity) = callbacks.forEach { it.onActivityResumed(activity) }

            override fun onActivityPaused(activity: Activity) = callbacks.forEach { it.onActivityPaused(activity) }

            override fun onActivityStopped(activity: Activity) {
                // A stop seen while the count is already 0, as for an activity started before
                // init, keeps the count at 0 and reports background again.
                if (startedCount > 0) startedCount--
                callbacks.forEach { it.onActivityStopped(activity) }
                if (startedCount == 0) callbacks.forEach { it.onBackground(activity) }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
                callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }

            override fun onActivityDestroyed(activity: Activity) = callbacks.forEach { it.onActivityDestroyed(activity) }
        })
    }

    fun registerActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        // Adding a listener that is already present does nothing, so each listener is called once
        // per event.
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun unregisterActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        callbacks.remove(callback)
    }
}
