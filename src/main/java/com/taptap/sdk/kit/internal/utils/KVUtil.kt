/*
 * Stores strings and ints in SharedPreferences. Each call opens the file named by spName, or the
 * default file when spName is null, through TapTapKit's context.
 */
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.content.SharedPreferences
import com.taptap.sdk.kit.internal.TapTapKit

/** Small values kept across starts, in the app's shared preferences. */
object KVUtil {

    private const val DEFAULT_SP_NAME = "com.taptap.sdk.kit.KV"

    private fun sp(spName: String?): SharedPreferences =
        TapTapKit.context.getSharedPreferences(spName ?: DEFAULT_SP_NAME, Context.MODE_PRIVATE)

    /**
     * apply() updates memory at once and writes to disk in the background; a null value removes
     * the key.
     */
    fun putString(key: String, value: String?, spName: String? = null) =
        sp(spName).edit().putString(key, value).apply()

    /**
     * defaultValue also comes back when the key was never written.
     */
    fun getString(key: String, defaultValue: String = "", spName: String? = null): String =
        sp(spName).getString(key, defaultValue) ?: defaultValue

    fun putInt(key: String, value: Int, spName: String? = null) = sp(spName).edit().putInt(key, value).apply()

    fun getInt(key: String, defaultValue: Int, spName: String? = null): Int = sp(spName).getInt(key, defaultValue)
}
