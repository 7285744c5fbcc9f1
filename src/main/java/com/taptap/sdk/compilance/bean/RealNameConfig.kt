/*
 * Holds real-name settings decoded from JSON with kotlinx.serialization.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode as realNameText null and manualAuthEnable false.
 */
@Serializable
data class RealNameConfig(
    @SerialName("real_name_text")
    val realNameText: RealNameText? = null,
    @SerialName("manual_auth_enable")
    val manualAuthEnable: Boolean = false
)
