/*
 * Age status decoded from age_limit and is_adult, defaulting to 0 and false when absent.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserState(
    @SerialName("age_limit")
    val ageLimit: Int? = 0,
    @SerialName("is_adult")
    val isAdult: Boolean? = false
)
