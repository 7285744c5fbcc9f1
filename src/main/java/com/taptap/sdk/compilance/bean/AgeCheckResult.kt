/*
 * Serializable age check result; allow defaults to false when missing.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.Serializable

@Serializable
data class AgeCheckResult(val allow: Boolean = false)
