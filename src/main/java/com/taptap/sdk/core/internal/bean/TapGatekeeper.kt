/*
 * Groups the check, switch and urls sections; each one is mutable and stays null when it is
 * missing from the input.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.Serializable

@Serializable
internal data class TapGatekeeper(
    var check: TapGatekeeperCheck? = null,
    var switch: TapGatekeeperSwitch? = null,
    var urls: TapGateKeeperUrl? = null,
)
