package com.taptap.sdk.kit.internal.utils

import android.os.Build
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's user agent for tracking: the SDK and system, then what setUserAgent added. An engine
 * that adds its own entry names the SDK artifact.
 */
object PlatformXUA {

    private const val SDK_VERSION = "4.3.10"

    private val extraUA = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun addUAInner(key: String, value: String) {
        extraUA[key] = value
    }

    @JvmStatic
    fun getTrackUA(): String {
        val extra = extraUA.entries.sortedBy { it.key }.joinToString("") { " ${it.key}/${it.value}" }
        return "TapSDK-Android/$SDK_VERSION (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})$extra"
    }

    @JvmStatic
    fun getTrackSDKArtifact(): String = extraUA.keys.sorted().firstOrNull() ?: "Android"
}
