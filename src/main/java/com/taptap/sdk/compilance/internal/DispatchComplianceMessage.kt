/*
 * Delivers a compliance code and its extra map to each registered callback, in list order.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.internal.TapComplianceInternal.complianceCallbacks

internal fun dispatchComplianceMessage(code: Int, extra: Map<String, Any>) {
    // 遍历回调列表的副本
    complianceCallbacks.toTypedArray().forEach {
        it.onComplianceResult(code, extra)
    }
}
