/*
 * Two top-level helpers that log under one fixed tag through the SDK's logger; the error helper
 * also takes an optional throwable.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.kit.internal.TapLogger

private const val TAG = "TapComplianceLog"

fun logInfo(msg: String?) = TapLogger.logi(TAG, msg)

fun logError(msg: String?, throwable: Throwable? = null) = TapLogger.loge(TAG, msg, throwable)
