/*
 * Carries the client credentials, region type and preferred language passed to each service's
 * init; the language defaults to TapLanguageInternal.AUTO.
 */
package com.taptap.sdk.kit

import androidx.annotation.Keep
import com.taptap.sdk.kit.internal.utils.localize.TapLanguageInternal

@Keep
data class TapTapSdkBaseOptions
constructor(
    val clientId: String,
    val clientToken: String,
    val regionType: Int,
    val preferredLanguage: String = TapLanguageInternal.AUTO.language
)
