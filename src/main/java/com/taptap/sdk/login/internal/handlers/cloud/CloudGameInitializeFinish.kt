package com.taptap.sdk.login.internal.handlers.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing CGPN or login keys decode to an empty version.
 */
@Serializable
internal data class CloudGameInitializeFinish(
  @SerialName("CGPN")
  val cgpn: CPGNData = CPGNData(),
) {

  @Serializable
  data class CPGNData(
    @SerialName("login")
    val version: String = "",
  )
}
