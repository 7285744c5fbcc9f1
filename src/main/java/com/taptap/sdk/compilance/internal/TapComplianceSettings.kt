/*
 * Persists compliance data in key-value stores and formats the time-limit values used in alerts.
 * Access tokens, the legacy age limit and the user anti-addiction config are kept in a store whose
 * name is derived from the current user id, so each user has separate entries. The real-name
 * config is kept in the default store and is shared by all users. The cache writers are wrapped in
 * runAsync, while the readers and the clear methods call KVUtil directly. The time helpers turn
 * second counts and wall-clock strings into alert text, curfew countdowns and holiday checks.
 */
package com.taptap.sdk.compilance.internal

import android.text.TextUtils
import android.text.format.DateFormat
import com.taptap.sdk.compilance.bean.RealNameConfig
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.utils.KVUtil
import okio.ByteString.Companion.encode
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.math.ceil

internal object TapComplianceSettings {

    const val STRATEGY_LOCAL = "local"

    const val TIME_RANGE_MODE = "time_range"

    private const val SP_KEY_REAL_NAME_CONFIG = "realNameTipKey"

    // USER config
    private const val SP_USER_ANTI_CONFIG_KEY = "userAntiConfigKey"

    private const val SP_KEY_USER_ACCESS_TOKEN = "access_token"

    private const val SP_KEY_USER_ACCESS_TOKEN_V2 = "access_token_v2"

    private const val SP_KEY_AGE_LIMIT = "age_limit"

    /**
     * Held in memory only, and no method in this object reads or assigns it.
     */
    var realNameConfig: RealNameConfig? = null

    fun cacheAccessTokenV2(accessToken: String) = runAsync {
        // An empty token is ignored, so this method cannot clear the stored value;
        // clearAllCachedToken does that by writing "".
        if (accessToken.isEmpty()) {
            return@runAsync
        }
        val spName = getSPNameByUserId()
        KVUtil.putString(SP_KEY_USER_ACCESS_TOKEN_V2, accessToken, spName)
    }

    fun cacheRealNameConfig(realNameConfig: RealNameConfig) = runAsync {
        val json = try {
            TapJson.json.encodeToString(realNameConfig)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
        // If encoding fails, nothing is written and the previously cached config stays in place.
        json?.let { KVUtil.putString(SP_KEY_REAL_NAME_CONFIG, it) }
    }

    fun cacheUserAntiConfig(config: UserAntiConfig) = runAsync {
        val spName = getSPNameByUserId()
        val json = try {
            TapJson.json.encodeToString(config)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
        // If encoding fails, "" is stored, and getCachedUserAntiConfig reads that back as null.
        KVUtil.putString(SP_USER_ANTI_CONFIG_KEY, json ?: "", spName)
    }

    /**
     * 读取历史属于老SDK的Token
     */
    fun getCachedLegacyAccessToken(): Pair<String?, Int> {
        // Returns -1 when no age limit has been stored, the same value the clear methods write.
        val ageLimit = KVUtil.getInt(SP_KEY_AGE_LIMIT, -1, getSPNameByUserId())
        val accessToken = KVUtil.getString(SP_KEY_USER_ACCESS_TOKEN, "", getSPNameByUserId())
        return Pair(accessToken, ageLimit)
    }

    fun getCachedAccessTokenV2(): String? {
        val spName = getSPNameByUserId()
        return KVUtil.getString(SP_KEY_USER_ACCESS_TOKEN_V2, "", spName)
    }

    /**
     * Writes empty values rather than removing keys, which the readers treat as absent. Each call
     * resolves the store from the current user id.
     */
    fun clearAllCachedToken() {
        KVUtil.putString(SP_KEY_USER_ACCESS_TOKEN, "", getSPNameByUserId())
        KVUtil.putString(SP_KEY_USER_ACCESS_TOKEN_V2, "", getSPNameByUserId())
        KVUtil.putString(SP_USER_ANTI_CONFIG_KEY, "", getSPNameByUserId())
        KVUtil.putInt(SP_KEY_AGE_LIMIT, -1, getSPNameByUserId())
    }

    /**
     * Targets the given user's store and leaves that user's v2 token and anti config in place.
     */
    fun clearLegacyCachedToken(userId: String) {
        KVUtil.putString(SP_KEY_USER_ACCESS_TOKEN, "", getSPNameByUserId(userId))
        KVUtil.putInt(SP_KEY_AGE_LIMIT, -1, getSPNameByUserId(userId))
    }

    fun getCachedRealNameConfig(
    ): RealNameConfig? {
        val savedConfigString =  KVUtil.getString(SP_KEY_REAL_NAME_CONFIG)
        if (savedConfigString.isNullOrEmpty()) {
            return null
        }
        return try {
            TapJson.json.decodeFromString<RealNameConfig>(savedConfigString)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
    }

    fun getCachedUserAntiConfig(
    ): UserAntiConfig? {
        val savedConfigString = KVUtil.getString(
            SP_USER_ANTI_CONFIG_KEY,
            "",
            getSPNameByUserId()
        )
        if (savedConfigString.isNullOrEmpty()) {
            return null
        }
        return try {
            TapJson.json.decodeFromString<UserAntiConfig>(savedConfigString)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
    }

    fun generateAlertMessage(
        restTime: Int,
        title: String?,
        description: String?
    ): MutableMap<String, Any> {
        var localTitle = title
        var localDesc = description
        // The text is replaced only when title or description is empty, and then both are taken
        // from the current user's time-range text. When restTime is 0 or less, the reject text is
        // used unchanged, without placeholder substitution.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
            val tipsMessage =
                UserModel.INSTANCE.currentUserAntiConfig?.local?.timeRange?.text
            if (restTime <= 0) {
                localTitle = tipsMessage?.reject?.title
                localDesc = tipsMessage?.reject?.description
            } else {
                localTitle = tipsMessage?.allow?.title
                localDesc = tipsMessage?.allow?.description
                localDesc = localDesc ?: ""
                localDesc = getRestTime(localDesc, restTime)
            }
        }
        val message: MutableMap<String, Any> = HashMap()
        // Missing text becomes "", so both keys are always present in the returned map.
        message["title"] = localTitle ?: ""
        message["description"] = localDesc ?: ""
        return message
    }

    fun getFullTime(time: Long): String {
        return try {
            DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(time)).toString()
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * @param restTime 单位秒
     * @return String
     */
    fun getRestTime(description: String, restTime: Int): String {
        var localDesc: String
        // For example, with a restTime of 45 and the text "剩余 # ${remaining} # 分钟", the result is
        // "剩余 45 秒". With 61 or more seconds, the value is rounded up to whole minutes, so 61
        // becomes 2 and 120 stays 2.
        if (restTime < 60) {
            val placeholderIndex = description.indexOf("# \${remaining} #")
            if (placeholderIndex >= 0) {
                // The prefix is kept as it is, so "分钟" becomes "秒" only from the placeholder
                // onward.
                localDesc =
                    description.substring(0, placeholderIndex) + description.substring(
                        placeholderIndex
                    )
                        .replace("# \${remaining} #", restTime.toString()).replace(
                            "分钟",
                            "秒"
                        )
            } else {
                localDesc = description
            }
        } else {
            localDesc = description.replace(
                "# \${remaining} #",
                ceil(restTime * 1.0 / 60).toInt().toString()
            )
        }
        return localDesc
    }

    fun getTimeToNightStrict(
        nightStrictStartTime: String,
        nightStrictEndTime: String,
        nowTime: Long
    ): Int {
        return try {
            val date = Date(nowTime)
            // Both patterns use the default locale and time zone. Start and end are anchored to
            // the day of nowTime.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            val simpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd HH:mm")
            val nowDate = dateFormat.format(date)
            val startTime = "$nowDate $nightStrictStartTime"
            val endTime = "$nowDate $nightStrictEndTime"
            val strictStartDate = simpleDateFormat.parse(startTime)
            val startTimeLong = strictStartDate?.time ?: 0L
            val strictEndDate = simpleDateFormat.parse(endTime)
            val endTimeLong = strictEndDate?.time ?: 0L
            // With a window of 22:00 to 23:59 and a time of 23:00, the result is 3540 seconds. If
            // the end is earlier than the start, as in 22:00 to 08:00, the result is 0 at every
            // time. The result is also 0 when parsing fails.
            if (nowTime < startTimeLong || nowTime > endTimeLong) {
                // 不在宵禁时间
                0
            } else {
                ((endTimeLong - nowTime) / 1000).toInt()
            }
        } catch (throwable: Throwable) {
            // 未处理的异常都设为 0，不影响主流程
            0
        }
    }
    fun isHoliday(currentTime: Long): Boolean {
        val simpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Matches the day, in the default time zone, against the date strings in holidaySet.
        val time = simpleDateFormat.format(currentTime)
        return UserModel.INSTANCE.holidaySet.contains(time)
    }
}

internal fun getSPNameByUserId(userId: String = TapComplianceInternal.userId): String {
    val name = StringBuilder()
    // An empty id gives just the suffix, which is a store shared by all users who are not logged
    // in. Otherwise the string form of the id's MD5 digest is prefixed, so each user gets a
    // separate store.
    if (!TextUtils.isEmpty(userId)) {
        name.append(userId.encode(Charsets.UTF_8).md5())
        name.append("_")
    }
    name.append("timing_file_suffix")
    return name.toString()
}
