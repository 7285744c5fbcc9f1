package com.taptap.sdk.compilance.option

import androidx.annotation.Keep
import com.taptap.sdk.kit.ITapTapOptionsInternal
import kotlinx.serialization.Serializable

/** Compliance options: whether the reminder offers a switch of account, and whether the age range is asked for. */
@Keep
@Serializable
class TapTapComplianceOptions(
    val showSwitchAccount: Boolean = false,
    val useAgeRange: Boolean = true,
) : ITapTapOptionsInternal {
    override val moduleName: String
        get() = "TapTapCompliance"
}
