package com.taptap.sdk.kit.internal.http

/** The time by the SDK's servers: the clock here, corrected by the last server answer's Date. */
object TapTime {

    @Volatile
    private var offsetMillis = 0L

    @JvmStatic
    fun getCurrentTimeInMillis(): Long = System.currentTimeMillis() + offsetMillis

    internal fun syncServerTime(serverMillis: Long) {
        offsetMillis = serverMillis - System.currentTimeMillis()
    }
}
