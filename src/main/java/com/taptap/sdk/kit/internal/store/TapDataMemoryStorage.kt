package com.taptap.sdk.kit.internal.store

/** Values that modules share for as long as the process runs. */
object TapDataMemoryStorage {

    private val data = HashMap<String, String?>()

    @Synchronized
    fun put(key: String, value: String?) {
        data[key] = value
    }

    @Synchronized
    fun get(key: String): String? = data[key]
}
