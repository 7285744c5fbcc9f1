/*
 * Holds a user's compliance data decoded from the JSON keys code, user_id, ageLimit and
 * access_token, plus locally kept play time, save time stamp and game. Adulthood is derived from
 * ageLimit, and remaining play time is read, overwritten or deducted through the methods below.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(@SerialName("code")
                    val code: String? = null,
                    @SerialName("user_id")
                    val userId: String? = null, // 用户id
                    @SerialName("ageLimit")
                    val ageLimit: Int? = null, // 18 或 110：成年人
                    @SerialName("access_token")
                    val accessToken: String? = null, // 用户token
                    private var remainTime: Int = 0, // 可玩时长
                    var saveTimeStamp: Long = 0,
                    var game: String? = null
) {
    fun getRemainTime(): Int {
        return remainTime
    }

    fun isAdult(): Boolean {
        // Only 18 and 110 count as adult; null or any other value gives false.
        return ageLimit == 18 || ageLimit == 110
    }

    /**
     * Stores the value as given without clamping, so a negative number stays until the next
     * updateRemainTime call.
     */
    fun resetRemainTime(remain: Int) {
        remainTime = remain
    }

    /**
     * Clamps at zero: 30 left minus delta 50 gives 0, not -20.
     */
    @Synchronized
    fun updateRemainTime(delta: Int) {
        // Read, subtract and clamp happen under the instance lock, so deductions from different
        // threads do not interleave.
        remainTime -= delta
        if (remainTime < 0) {
            remainTime = 0
        }
    }
}
