/*
 * Serializable payment check reply; the JSON key "allow" fills status, and absent fields keep
 * their defaults.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckPaymentResult(
    @SerialName("allow") var status: Boolean = false,
    var title: String = "",
    var description: String = "",
)
