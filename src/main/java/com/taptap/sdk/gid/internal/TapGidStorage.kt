/*
 * Stores the gid in the kit's key-value store under one key per region; region 1 uses "gid_1". It
 * also reads and clears the gid held in an older SharedPreferences file.
 */
package com.taptap.sdk.gid.internal

import android.content.Context
import com.taptap.sdk.kit.internal.utils.KVUtil

/** The gid kept per region, and the single older entry that it is migrated from. */
internal object TapGidStorage {

    private const val SP_NAME = "com.taptap.sdk.gid"
    private const val DEPRECATED_SP_NAME = "tapsdk_gid"
    private const val KEY_GID = "gid"

    /**
     * An empty stored value reads as null, so an empty gid counts as none.
     */
    fun getGidFromSp(regionType: Int): String? = KVUtil.getString("${KEY_GID}_$regionType", "", SP_NAME).ifEmpty { null }

    fun saveGidToSp(regionType: Int, gid: String) = KVUtil.putString("${KEY_GID}_$regionType", gid, SP_NAME)

    fun getDeprecatedSpGid(context: Context): String? =
        context.getSharedPreferences(DEPRECATED_SP_NAME, Context.MODE_PRIVATE).getString(KEY_GID, null)

    fun clearDeprecatedSpGid(context: Context) =
        context.getSharedPreferences(DEPRECATED_SP_NAME, Context.MODE_PRIVATE).edit().remove(KEY_GID).apply()
}
