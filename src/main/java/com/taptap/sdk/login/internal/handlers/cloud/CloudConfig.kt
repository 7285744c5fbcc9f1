/*
 * Maps JSON with package_name, sdk_info and a CGPN object whose login key is a string array; no
 * field has a default, so decoding requires every key.
 */
package com.taptap.sdk.login.internal.handlers.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CloudConfig(
  @SerialName("package_name")
  val packageName: String,
  @SerialName("sdk_info")
  val sdkInfo: String,
  @SerialName("CGPN")
  val cgpn: CGPNData,
) {

  @Serializable
  data class CGPNData(
    @SerialName("login")
    val supportedVersion: Array<String>,
  )
}
