package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

object TapSignKit {

    /** The MD5 of the app's first signing certificate in hex, or "" when it has none. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getSign(context: Context): String = try {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        info.signatures?.firstOrNull()?.let { signature ->
            MessageDigest.getInstance("MD5").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
        } ?: ""
    } catch (e: Exception) {
        ""
    }
}
