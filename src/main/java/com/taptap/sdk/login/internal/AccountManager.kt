/*
 * Reads the account from memory first, then falls back to the JSON in the key-value store and
 * caches what it decodes. Writing sets both.
 */
package com.taptap.sdk.login.internal

import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.utils.KVUtil
import com.taptap.sdk.login.TapTapAccount

/** The current account, kept across starts. */
internal object AccountManager {

    private const val SP_NAME = "com.taptap.sdk.login"
    private const val KEY_ACCOUNT = "account"

    @Volatile
    private var cached: TapTapAccount? = null

    /**
     * An empty stored string means no account, and no account is not cached, so each read checks
     * the store again.
     */
    var account: TapTapAccount?
        get() = cached ?: KVUtil.getString(KEY_ACCOUNT, "", SP_NAME).takeIf { it.isNotEmpty() }
            ?.let { TapJson.deserialize<TapTapAccount>(it) }?.also { cached = it }
        set(value) {
            cached = value
            KVUtil.putString(KEY_ACCOUNT, value?.let { TapJson.encodeToString(it) }, SP_NAME)
        }
}
