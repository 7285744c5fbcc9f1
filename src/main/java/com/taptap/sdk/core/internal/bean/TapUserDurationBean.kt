/*
 * Serializable record that pairs a user ID with a duration, which defaults to zero.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.Serializable

@Serializable
internal data class TapUserDurationBean(
    var userId: String,
    var duration: Long = 0
)
