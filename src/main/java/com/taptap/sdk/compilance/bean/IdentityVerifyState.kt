/*
 * Carries a verification result decoded from JSON, mapping anti_addiction_token into accessToken.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When keys are absent, status reads "failed", the token is empty and the age limit is 0.
 */
@Serializable
data class IdentityVerifyState(
    @SerialName("status")
    var verifyState: String = "failed",
    @SerialName("anti_addiction_token")
    var accessToken: String = "",
    @SerialName("age_limit")
    var ageLimit: Int = 0,
)
