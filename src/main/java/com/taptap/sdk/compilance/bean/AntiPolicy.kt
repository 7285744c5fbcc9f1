package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 *    Anti-addiction policy
 */
@Serializable
data class AntiPolicy(
    @SerialName("policy_active") val policyActive: String? = "",
    @SerialName("policy_model") val policyModel: String? = "",
    @SerialName("policy_heartbeat_interval") val policyHeartbeatInterval: Int? = 0,
)
