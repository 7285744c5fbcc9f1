/*
 * Wraps an optional time_range config, left null when the JSON lacks it.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Local(

    @SerialName("time_range")
    val  timeRange: TimeRangeConfig? = null
)
