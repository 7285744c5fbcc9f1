/*
 * Holds identity-verification data decoded from JSON with kotlinx.serialization: a verification
 * state, ID card, anti-addiction token, name and phone number.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys still decode: state, ID card and token fall back to null, while name and phone
 * number fall back to empty strings.
 */
@Serializable
data class IdentityVerifyInfo(

    @SerialName("identify_state")
    var identifyState: Int? = null,

    @SerialName("id_card")

    var idCard: String? = null,

    @SerialName("anti_addiction_token")
    val antiAddictionToken: String? = null,
    @SerialName("name")

    var name: String = "",
    @SerialName("phoneNumber")
    var phoneNumber: String = ""
)
