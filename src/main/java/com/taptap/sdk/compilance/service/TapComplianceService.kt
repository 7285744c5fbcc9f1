/*
 * Registers the compliance module through AutoService as an ITapAutoService, which the SDK drives
 * through init, parseOptionFromString and string-keyed execute calls. Options that
 * parseOptionFromString decodes from JSON reach init as internalOptions. Their values are copied
 * into the shared TapComplianceInternal fields. execute then reads and writes those same fields,
 * toggling the age-info flag or reporting an age-range scope string. A scope is only reported once
 * init has completed for a region other than type 1, because isInitialized is set nowhere else.
 */
package com.taptap.sdk.compilance.service

import android.content.Context
import com.google.auto.service.AutoService
import com.taptap.sdk.compilance.internal.ComplianceTracker
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.option.TapTapComplianceOptions
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.service.ITapAutoService
import kotlinx.serialization.serializer

@AutoService(ITapAutoService::class)
class TapComplianceService : ITapAutoService {
    /**
     * Written by init and read by execute, possibly on different threads; volatile makes the write
     * in init visible to a later read in execute.
     */
    @Volatile
    private var isInitialized = false

    override fun execute(
        context: Context,
        methodName: String,
        parameters: Map<String, Any>,
    ): Any? {
        when (methodName) {
            "getAgeRangeScope" -> {
                // Stays null while isInitialized is false, including after init returned early for
                // region type 1.
                return if (isInitialized) {
                    when (TapComplianceInternal.withUserAgeInfo) {
                        true -> "compliance"
                        false -> "compliance_basic"
                    }
                } else {
                    null
                }
            }

            "withUserAgeInfo" -> {
                // Only a Boolean true sets the flag: a missing key, the string "true" or any other
                // value clears it, and the call returns null.
                TapComplianceInternal.withUserAgeInfo = parameters["withUserAge"] == true
            }

            else -> {
                return null
            }
        }
        return null
    }

    override fun init(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        internalOptions: ITapTapOptionsInternal?,
    ): Boolean {
        // region type 1 needs no compliance setup
        if (baseOptions.regionType == 1) {
            return true
        }
        // A null or differently typed options object leaves the shared fields at their previous
        // values, yet init still tracks, logs and marks itself initialized.
        when (internalOptions) {
            is TapTapComplianceOptions -> {
                TapComplianceInternal.showSwitchAccount = internalOptions.showSwitchAccount
                TapComplianceInternal.withUserAgeInfo = internalOptions.useAgeRange
                TapComplianceInternal.clientId = baseOptions.clientId
                TapComplianceInternal.regionType = baseOptions.regionType
            }
        }
        ComplianceTracker.trackInit()
        TapLogger.logi(
            "TapComplianceLog",
            "TapCompliance init: showSwitchAccount=${TapComplianceInternal.showSwitchAccount}," +
                " withUserAgeInfo=${TapComplianceInternal.withUserAgeInfo}," +
                " clientId=${TapComplianceInternal.clientId}," +
                " regionType=${TapComplianceInternal.regionType}"
        )
        // Set before delegating to super.init, so getAgeRangeScope answers even though the super
        // result is what init returns.
        isInitialized = true
        return super.init(context, baseOptions, internalOptions)
    }

    override fun parseOptionFromString(optionString: String): ITapTapOptionsInternal? {
        if (optionString.isBlank()) {
            return null
        }
        // Decodes with a nullable serializer, so a JSON null yields null; malformed input is
        // logged and also yields null instead of throwing.
        return try {
            val json = TapJson.json
            json.decodeFromString(
                json.serializersModule.serializer<TapTapComplianceOptions?>(),
                optionString
            )
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }


    override fun getModuleName(): String {
        return "TapTapCompliance"
    }
}
