/*
 * Serializable request body that pairs a name with an ID card number, which is sent under the JSON
 * key idcard.
 */
package com.taptap.sdk.compilance.bean.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IdentityVerifyRequestParams(
    val name: String = "",
    @SerialName("idcard")
    val idCard: String = ""
)
