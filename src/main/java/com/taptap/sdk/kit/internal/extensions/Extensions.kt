package com.taptap.sdk.kit.internal.extensions

import android.content.res.Resources
import android.view.View
import com.taptap.sdk.kit.internal.http.TapHttpException

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

/** Density-independent pixels to pixels. */
fun Float.toPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/** The server refused the access token: 401, or the error "access_denied". */
fun Throwable.isTokenExpired(): Boolean =
    this is TapHttpException.ServerError && (statusCode == 401 || error.error == "access_denied")
