/*
 * Holds optional tip texts for the allow and reject cases.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.Serializable

@Serializable
data class UITipsText(
    val allow: TipsDesc? = null,
    val reject: TipsDesc? = null
)
