package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 实名认证弹窗文案配置
 */
@Serializable
data class RealNameText(
    @SerialName("taptap_auth")
    val tapAuth: Prompt? = null,
    @SerialName("manual_auth")
    val manualAuth: Prompt? = null,
    @SerialName("auth_waiting")
    val authWaiting: Prompt? = null,
    @SerialName("auth_failed")
    val authFailed: Prompt? = null,
)
