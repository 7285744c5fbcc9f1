/*
 * Decodes two nullable switches; auto_event maps to autoEvent, and missing keys leave null.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class TapGatekeeperSwitch(
    @SerialName("auto_event") var autoEvent: Boolean? = null,
    var heartbeat: Boolean? = null
)
