/*
 * Wraps the achievement links decoded from the key achievement_my_list_url, and leaves them null
 * when that key is absent.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TapGateKeeperUrl(
    @SerialName("achievement_my_list_url") val achievementUrl: AchievementUrl? = null,
)
