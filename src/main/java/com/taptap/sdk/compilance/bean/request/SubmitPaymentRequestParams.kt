/*
 * Serializable request body with one Int amount, which has no default and so must always be
 * supplied.
 */
package com.taptap.sdk.compilance.bean.request

import kotlinx.serialization.Serializable

@Serializable
data class SubmitPaymentRequestParams(
    val amount: Int,
)
