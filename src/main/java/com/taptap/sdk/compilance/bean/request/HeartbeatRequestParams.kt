/*
 * Serializable request body that carries one session ID under the JSON key session_id.
 */
package com.taptap.sdk.compilance.bean.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatRequestParams(
    @SerialName("session_id")
    val sessionId: String = ""
)
