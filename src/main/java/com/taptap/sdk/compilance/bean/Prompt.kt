/*
 * Carries a prompt's text and two button labels, decoded from JSON with kotlinx.serialization.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON that lacks any key still decodes.
 */
@Serializable
data class Prompt(
    val title: String? = null,
    val description: String? = null,
    @SerialName("negative_button")
    val negativeButtonText: String? = null,
    @SerialName("positive_button")
    val positiveButtonText: String? = null
)
