/*
 * Adds a red debug-mode label to an activity's window through WindowManager. It uses state shared
 * in TapComplianceInternal to avoid duplicates: a nonzero attachState, a label already on this
 * activity, or a pending destActivity that is a different activity each make the call return. The
 * TextView is held weakly and reused while it is alive. After adding it, the call records the
 * activity as current, sets attachState to 1 and clears destActivity.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.taptap.sdk.compilance.internal.TapComplianceInternal.attachState
import com.taptap.sdk.compilance.internal.TapComplianceInternal.currentActivity
import com.taptap.sdk.compilance.internal.TapComplianceInternal.destActivity
import com.taptap.sdk.compilance.internal.TapComplianceInternal.testModeTipsView
import com.taptap.sdk.kit.internal.extensions.toPx

import java.lang.ref.WeakReference

internal fun showTestEnvironmentTipsOnActivity(activity: Activity) {
    if (attachState != 0) {
        // 提示已经添加，不再重复展示
        return
    }
    if (currentActivity?.get() == activity) {
        // 要吐司的activity已经和当前activity相同，说明已经吐过了
        return
    }
    // The activity is compared by identity. A destActivity whose target was collected still
    // blocks, because get() returns null, which differs from the activity.
    if (destActivity != null && destActivity?.get() !== activity) {
        // 已经有了目标activity，且要吐司的activity和目标activity不相同
        // 就不吐司了
        return
    }
    val windowManager = activity.windowManager
    // A new TextView is built only when none is held or the held one was garbage-collected.
    if (testModeTipsView?.get() == null) {
        testModeTipsView = WeakReference(TextView(activity).apply {
            setTextColor(Color.RED)
            text = "当前处于防沉迷调试模式"
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })
    }
    val tipParams = WindowManager.LayoutParams()
    tipParams.width = 100f.toPx()
    tipParams.height = 50f.toPx()
    // type设置(出现时机)
    tipParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
    // 设置token，这里设置rootView的token
    tipParams.token = activity.window.decorView.windowToken
    // 设置透明格式
    tipParams.format = PixelFormat.TRANSPARENT
    // With dimAmount 0, FLAG_DIM_BEHIND below leaves the content behind undimmed.
    tipParams.dimAmount = 0f
    // 显示在右上角
    tipParams.gravity = Gravity.TOP or Gravity.END
    // flag设置(是否响应点击等)
    tipParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND.or(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        .or(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        .or(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
    // 添加到windowManager
    windowManager.addView(testModeTipsView?.get(), tipParams)
    // Together with the next two assignments, this makes later calls return early until
    // attachState goes back to 0.
    currentActivity = WeakReference(activity)

    attachState = 1
    destActivity  = null
}
