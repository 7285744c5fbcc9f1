/*
 * Serializable play check reply; the JSON key "remain_time" fills remainTime, and absent fields
 * keep their defaults.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckPlayResult(
    @SerialName("remain_time") var remainTime: Int = 0,
    var title: String = "",
    var description: String = "",
)
