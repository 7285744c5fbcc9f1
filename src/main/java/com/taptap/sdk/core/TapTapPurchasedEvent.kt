/*
 * Purchase record for logPurchasedEvent: amount is a required Double, and every other field may be
 * null.
 */
package com.taptap.sdk.core

import androidx.annotation.Keep

import org.json.JSONObject

@Keep
data class TapTapPurchasedEvent(
    val orderId: String?,
    val productName: String?,
    val amount: Double,
    val currencyType: String?, val paymentMethod: String?,
    val properties: JSONObject?
)
