/*
 * Extension helpers that return the full screen width or height in pixels, read from the default
 * display's metrics through the window manager service.
 */
@file:JvmName("ComplianceUIHelperKt")

package com.taptap.sdk.compilance.widget

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

fun Context.getScreenWidth(): Int {
    val dm = DisplayMetrics()
    (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
    return dm.widthPixels
}

fun Context.getScreenHeight(): Int {
    val dm = DisplayMetrics()
    (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
    return dm.heightPixels
}
