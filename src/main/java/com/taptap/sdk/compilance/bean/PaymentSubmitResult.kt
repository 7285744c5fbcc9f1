package com.taptap.sdk.compilance.bean

import kotlinx.serialization.Serializable

/** The server's acknowledgement of a submitted payment. */
@Serializable
class PaymentSubmitResult
