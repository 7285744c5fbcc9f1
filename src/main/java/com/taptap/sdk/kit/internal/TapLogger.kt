/*
 * Wraps android.util.Log with one shared switch and a default tag. The top-level loge forwards to
 * the object, so Kotlin callers can log errors without naming it.
 */
package com.taptap.sdk.kit.internal

import android.util.Log

/**
 * The SDK's log. Verbose, debug and info lines only when [enableLog]; warnings and errors always.
 */
object TapLogger {

    private const val DEFAULT_TAG = "TapTapSdk"

    @JvmStatic
    var enableLog: Boolean = false

    @JvmStatic
    @JvmOverloads
    fun logv(tag: String? = null, msg: Any? = null, throwable: Throwable? = null) {
        // A null tag falls back to the default tag, and Log appends the throwable's stack trace.
        if (enableLog) Log.v(tag ?: DEFAULT_TAG, text(msg), throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun logd(tag: String? = null, msg: Any? = null, throwable: Throwable? = null) {
        if (enableLog) Log.d(tag ?: DEFAULT_TAG, text(msg), throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun logi(tag: String? = null, msg: Any? = null, throwable: Throwable? = null) {
        if (enableLog) Log.i(tag ?: DEFAULT_TAG, text(msg), throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun logw(tag: String? = null, msg: Any? = null, throwable: Throwable? = null) {
        Log.w(tag ?: DEFAULT_TAG, text(msg), throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun loge(tag: String? = null, msg: Any? = null, throwable: Throwable? = null) {
        Log.e(tag ?: DEFAULT_TAG, text(msg), throwable)
    }

    /** Frames a message so that it stands out in the log. */
    @JvmStatic
    fun buildWrapString(msg: String): String {
        val line = "=".repeat(60)
        // With msg "start" this gives a newline, sixty "=", "start", then sixty "=" again.
        return "\n$line$msg$line"
    }

    /**
     * A Throwable passed as the message is written as its full stack trace; a null message becomes
     * an empty string.
     */
    private fun text(msg: Any?): String = when (msg) {
        null -> ""
        is Throwable -> Log.getStackTraceString(msg)
        else -> msg.toString()
    }
}

fun loge(tag: String? = null, msg: Any? = null, throwable: Throwable? = null) =
    TapLogger.loge(tag, msg, throwable)
