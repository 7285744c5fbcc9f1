/*
 * Maps JSON whose CGPN object holds a login string; every field has a default, so a missing CGPN
 * or login decodes to an empty version.
 */
package com.taptap.sdk.login.internal.handlers.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CloudGameInitializeFinish(
  @SerialName("CGPN")
  val cgpn: CGPNData = CGPNData(),
) {

  @Serializable
  data class CGPNData(
    @SerialName("login")
    val version: String = "",
  )
}
