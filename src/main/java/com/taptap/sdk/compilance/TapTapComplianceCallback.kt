package com.taptap.sdk.compilance

/**
 * TapTap 防沉迷的回调
 */
interface TapTapComplianceCallback {
    /**
     * 防沉迷回调
     * @param code 防沉迷回调结果码
     * @param map 拓展信息
     */
    fun onComplianceResult(code: Int, map: Map<String, Any>? = null)
}
