package com.taptap.sdk.kit.internal.service

/** How one module answers another through [ITapAutoService.execute]. */
interface ITapServiceCallback {
    fun onResult(code: Int, result: String?)
}
