package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 游戏宵禁时间段
 */
@Serializable
data class TimeRangeConfig(
    @SerialName("time_start")
    val timeStart: String? = "",
    @SerialName("time_end")
    val timeEnd: String? = "",
    @SerialName("text")
    val text: UITipsText? = null,
    @SerialName("holidays")
    val holidays: List<String>? = null,
)
