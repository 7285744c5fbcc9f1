/*
 * Helpers that launch coroutine work in complianceScope on the IO or main dispatcher, plus small
 * dialog and window tweaks and a random string builder. runOnMain goes through runOnMainWithDelay
 * with zero delay. dispatchMain suspends its caller instead of returning a Job.
 */
package com.taptap.sdk.compilance.extensions

import android.app.Dialog
import android.view.View
import android.view.Window
import com.taptap.sdk.compilance.internal.complianceScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random

/**
 * Suspends the caller until block has finished on the main thread, whereas runOnMain returns its
 * Job at once.
 */
suspend fun dispatchMain(
    block: suspend () -> Unit
) {
    withContext(Dispatchers.Main) {
        block()
    }
}

fun runAsync(block: suspend () -> Unit): Job {
    return complianceScope.launch(Dispatchers.IO) {
        block()
    }
}

fun runOnMain(block: suspend () -> Unit): Job {
    return runOnMainWithDelay(delayMillis = 0, block = block)
}

fun runOnMainWithDelay(
    delayMillis: Long = 0,
    block: suspend () -> Unit
) = complianceScope.launch(Dispatchers.Main) {
    // With delayMillis of 0 or less, delay returns without waiting, so block starts as soon as the
    // main dispatcher runs it.
    delay(delayMillis)
    block()
}

fun Dialog.fixHoloThemeIssue() {
    try {
        val dividerId = context.resources.getIdentifier(
            "android:id/titleDivider",
            null,
            null
        )
        // An ARGB value of zero makes the divider fully transparent, and any Throwable raised here
        // is printed and swallowed.
        findViewById<View>(dividerId)?.setBackgroundColor(0x00_00_00_00)
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

fun getRandomString(length: Int): String {
    val str = "abcdefghijklmnopqrstuvwxyz0123456789"
    val random = Random
    val buf = StringBuffer()
    // A length of 0 or less gives an empty range and so an empty string. A length of 4 yields four
    // characters, each drawn from the 36 in str.
    for (i in 0 until length) {
        var num = random.nextInt(str.length)
        buf.append(str.get(num))
    }
    return buf.toString()
}

fun Window.hideNavBar() {
    // Only the navigation bar is hidden at first. The full immersive flag set below is applied
    // each time the system UI visibility changes.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    decorView.setOnSystemUiVisibilityChangeListener {
        decorView.systemUiVisibility = (
                // 布局稳定，不随系统栏显隐而改变大小
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // 布局延伸到底部虚拟按键区域
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                // 布局延伸到顶部状态栏区域
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // 隐藏底部虚拟按键
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // 隐藏状态栏
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                // 沉浸模式，滑出的系统栏会自动再次隐藏
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )
    }
}
