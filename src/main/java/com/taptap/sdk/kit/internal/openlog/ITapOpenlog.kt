package com.taptap.sdk.kit.internal.openlog

/** A logger for one SDK project, handed out by the openlog service ("obtainOpenlog"). */
interface ITapOpenlog {
    fun reportBusinessLog(action: String, properties: Map<String, String>)

    fun reportTechnicalLog(action: String, properties: Map<String, String>)
}
