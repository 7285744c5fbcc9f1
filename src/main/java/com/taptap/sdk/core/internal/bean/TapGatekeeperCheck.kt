/*
 * Maps the JSON "package" flag to pkg, which stays null when the key is absent.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class TapGatekeeperCheck(@SerialName("package") var pkg: Boolean? = null)
