/*
 * Wraps a TapLog with an action, timestamp and uuid so the data store can persist, order and
 * deduplicate entries. Ordering uses only timeMillis, while equality uses action, time and uuid.
 */
package com.taptap.sdk.openlog.internal.log

import androidx.annotation.Keep
import androidx.annotation.RestrictTo

import com.taptap.sdk.kit.internal.store.ITapData
import com.taptap.sdk.openlog.internal.bean.TapLog

import kotlinx.serialization.Serializable

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Keep
@Serializable
internal data class TapLogStoreBean(
    val action: String,
    val timeMillis: Long,
    val uuid: String,
    val log: TapLog
) : ITapData<TapLogStoreBean> {
    companion object {
        private const val TAG = "TapLogBean"
    }

    /**
     * Two entries with the same timestamp compare as 0 even when their uuids differ.
     */
    override fun compareTo(other: TapLogStoreBean): Int {
        return timeMillis.compareTo(other.timeMillis)
    }

    // The log payload is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TapLogStoreBean

        if (action != other.action) return false
        if (timeMillis != other.timeMillis) return false
        if (uuid != other.uuid) return false

        return true
    }

    /**
     * Hashing only uuid stays consistent with equals, because equal entries always share a uuid.
     */
    override fun hashCode(): Int {
        return uuid.hashCode()
    }
}
