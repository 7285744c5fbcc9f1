/*
 * Play-time tracking hooks: server sync errors, child time running out, countdown, unbinding and
 * counting.
 */
package com.taptap.sdk.compilance

import com.taptap.sdk.kit.internal.callback.TapTapCallback

interface TimingCallback {

    fun syncServerError()

    fun childTimeRunOut()

    fun countDown(): Boolean

    fun unbind()

    fun countTime(callback: TapTapCallback<Boolean>? = null)

}
