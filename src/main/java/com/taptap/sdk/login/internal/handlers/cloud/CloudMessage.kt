/*
 * A generic serializable envelope: a type tag, a "message_id" field and an optional payload.
 */
package com.taptap.sdk.login.internal.handlers.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CloudMessage<T>(
    val type: String = "",

    @SerialName("message_id")
    val messageId: String = "",

    val data: T? = null
)
