/*
 * Serializable title and description text, each defaulting to empty when missing.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.Serializable

@Serializable
data class TipsDesc(
    val title: String? = "",
    val description: String? = ""
)
