/*
 * Exposes the core module through ITapAutoService, and @AutoService registers the class for
 * ServiceLoader discovery. execute dispatches on the method name: a purchase event is forwarded to
 * TapPredefinedEvents, and an achievement URL is read from the shared TapGatekeeperManager state.
 * Any other method name returns null.
 */
package com.taptap.sdk.core.internal

import android.content.Context

import com.google.auto.service.AutoService
import com.taptap.sdk.core.TapTapPurchasedEvent
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.core.internal.event.TapPredefinedEvents
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.service.ITapAutoService

@AutoService(ITapAutoService::class)
class TapCoreService : ITapAutoService {
    override fun getModuleName(): String = "TapTapCore"

    override fun execute(
        context: Context,
        methodName: String,
        parameters: Map<String, Any?>
    ): Any? {
        super.execute(context, methodName, parameters)
        var res: Any? = null
        if (methodName == METHOD_TRACK_PAYMENT_PURCHASE) {
            (parameters["purchase"] as? TapTapPurchasedEvent)?.let { purchase ->
                TapPredefinedEvents.trackPaymentPurchase(purchase)
            }
        } else if (methodName == METHOD_GET_ACHIEVEMENT_LIST_URL) {
            // "webview" and "uri" select those URL forms, and any other or missing type falls back
            // to browserUrl; the result is null whenever urls or achievementUrl is null.
            when (parameters["type"]) {
                "webview" -> res = TapGatekeeperManager.tapGatekeeper.urls?.achievementUrl?.webViewUrl
                "uri" -> res = TapGatekeeperManager.tapGatekeeper.urls?.achievementUrl?.tapUri
                else -> res = TapGatekeeperManager.tapGatekeeper.urls?.achievementUrl?.browserUrl
            }
        }
        return res
    }

    override fun parseOptionFromString(optionString: String): ITapTapOptionsInternal? {
        // Blank input such as "  " yields null without a parse attempt; any other string is read
        // as JSON into TapTapSdkOptions.
        if (optionString.isBlank()) {
            return null
        }
        return TapJson.deserialize<TapTapSdkOptions>(optionString)
    }

    companion object {
        private const val METHOD_TRACK_PAYMENT_PURCHASE = "trackPaymentPurchase"
        private const val METHOD_GET_ACHIEVEMENT_LIST_URL = "getAchievementUrl"
    }
}
