package com.taptap.sdk.kit.internal.http

import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object TapHttpUtil {

    /** Base64 of the HMAC ([algorithm], e.g. "HmacSHA1") of [data] under [key]. */
    fun secret(key: String, data: String, algorithm: String): String {
        val mac = Mac.getInstance(algorithm)
        mac.init(SecretKeySpec(key.toByteArray(), algorithm))
        return Base64.encodeToString(mac.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }
}
