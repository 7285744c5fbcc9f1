/*
 * User config in which each field defaults to null when absent.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps three fields to snake_case keys, while local keeps its own name.
 */
@Serializable
data class UserAntiConfig(
    @SerialName("real_name")
    val realNameState: UserState? = null,
    @SerialName("anti_addiction")
    val antiAddiction: AntiPolicy? = null,
    @SerialName("content_rating_check")
    val ageCheckResult: AgeCheckResult? = null,
    val local: Local? = null
)
