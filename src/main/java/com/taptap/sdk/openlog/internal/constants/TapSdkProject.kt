package com.taptap.sdk.openlog.internal.constants

/** The SDK projects that may ask for a logger. */
enum class TapSdkProject(val value: String) {
    TapSDKCore("TapSDKCore"),
    TapLogin("TapLogin"),
    TapCompliance("TapCompliance"),
}
