/*
 * Holds three achievement links decoded from the JSON keys webview, browser and uri; each is an
 * empty string when its key is absent.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AchievementUrl(
    @SerialName("webview") val webViewUrl: String = "",
    @SerialName("browser") val browserUrl: String = "",
    @SerialName("uri") val tapUri: String = "",
)
