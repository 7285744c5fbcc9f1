/*
 * Holds a device duration, which defaults to -1, plus a mutable per-user duration list.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.Serializable

@Serializable
internal data class TapPlayGameDurationBean(
    var deviceDuration: Long = -1,
    var userDuration:MutableList<TapUserDurationBean> = mutableListOf()
)
