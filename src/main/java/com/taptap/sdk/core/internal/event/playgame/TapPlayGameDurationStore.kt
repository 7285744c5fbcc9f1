/*
 * Keeps play-time totals for the device and for each user id in memory and saves them as JSON in
 * SharedPreferences. The totals are loaded lazily on first use; a missing, empty or unparsable
 * entry gives empty totals. The append methods change memory only. syncStore writes the totals
 * out, at most once per 30 s unless forced. The reset methods clear one part of the totals and
 * force a write. Nothing here is synchronized, so changes rely on callers using one thread.
 */
package com.taptap.sdk.core.internal.event.playgame

import android.content.Context
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.bean.TapPlayGameDurationBean
import com.taptap.sdk.core.internal.bean.TapUserDurationBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.serializer

/**
 * 应用游戏时长存储类，存储信息如下：
 * 1. deviceDuration: 应用内游戏时长，累加计算，上报后清零；
 * 2. userDuration：按 UserId 分别累加计算的时长，上报后清空；
 * 数据以 JSON 形式持久化到 SharedPreferences。
 */
class TapPlayGameDurationStore {
    companion object {
        private const val SP_FILE_PLAY_GAME_DURATION_BEAN =
            "com.taptap.sdk.PlayGameDurationStore"

        private const val SP_KEY_PLAY_GAME_DURATION_BEAN =
            "sp_key_play_game_duration_bean"

        /**
         * Minimum gap in milliseconds between unforced writes.
         */
        private const val SYNC_INTERVAL = 30_000L;
    }

    private val TAG = "TapPlayGameDurationStore"

    /**
     * Starting at 0 means the first unforced syncStore always writes, because now minus 0 is far
     * above 30 000.
     */
    private var lastSaveTimestamp = 0L

    private val sp by lazy {
        TapTapSdkInner.getApplicationContext().getSharedPreferences(
            SP_FILE_PLAY_GAME_DURATION_BEAN,
            Context.MODE_PRIVATE
        )
    }

    /**
     * The JSON is decoded only here, once. Every later change acts on this single in-memory
     * instance.
     */
    internal val playGameDurationBean by lazy {
        val json = sp.getString(SP_KEY_PLAY_GAME_DURATION_BEAN, "")

        val bean: TapPlayGameDurationBean? = if (json.isNullOrEmpty()) {
            null
        } else {
            try {
                TapJson.json.decodeFromString(
                    TapJson.json.serializersModule.serializer<TapPlayGameDurationBean>(),
                    json
                )
            } catch (e: Exception) {
                // A decode error is logged and dropped, so a corrupt entry starts from zero totals
                // and is overwritten at the next write.
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }

        return@lazy bean ?: TapPlayGameDurationBean()
    }

    init {
        // Reading the property here forces the lazy load when the store is constructed.
        TapLogger.logd(TAG, "playGameDurationBean = $playGameDurationBean")
    }

    /**
     * 设备统计
     */
    fun appendDeviceDuration(duration: Long) {
        playGameDurationBean.deviceDuration += duration;
    }

    /**
     * 用户统计
     */
    fun appendUserDuration(userId: String, duration: Long) {
        // Adding to an existing entry sums repeated calls for the same id into one entry instead
        // of adding a duplicate.
        val target = playGameDurationBean.userDuration.firstOrNull { it.userId == userId }
        if (target != null) {
            target.duration += duration
        } else {
            playGameDurationBean.userDuration.add(TapUserDurationBean(userId, duration))
        }
    }

    /**
     * 设备发报后重置
     */
    fun resetDeviceStore() {
        TapLogger.logd(TAG, "resetDeviceStore")
        playGameDurationBean.deviceDuration = 0
        syncStore(true)
    }

    /**
     * 用户时长发报后重置
     */
    fun resetUserStore() {
        TapLogger.logd(TAG, "resetUserStore")
        playGameDurationBean.userDuration.clear()
        syncStore(true)
    }

    fun syncStore(force: Boolean = false) {
        val now = System.currentTimeMillis()
        // Example: with the last save at 100 000, a call at 120 000 gives 20 000, which is not
        // above 30 000, so nothing is written. A call at 131 000 writes. Skipped calls leave
        // changes in memory only.
        if (force || now - lastSaveTimestamp > SYNC_INTERVAL) {
            val editor = sp.edit()
            val content = try {
                TapJson.json.encodeToString(
                    TapJson.json.serializersModule.serializer<TapPlayGameDurationBean>(),
                    playGameDurationBean
                )
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor
                .putString(SP_KEY_PLAY_GAME_DURATION_BEAN, content)
                .apply()

            // Forced writes also reset the timestamp, which restarts the 30 s window.
            lastSaveTimestamp = now
            TapLogger.logd(TAG, "syncBean = $playGameDurationBean")
        }
    }
}
