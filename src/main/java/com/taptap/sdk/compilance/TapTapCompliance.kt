/*
 * Public entry point for the anti-addiction feature. Each static method forwards straight to
 * TapComplianceInternal, which holds all the state, so this object keeps none itself. Results
 * reach the game through callbacks added with registerComplianceCallback or through the optional
 * per-call TapTapCallback arguments. @JvmStatic lets Java callers use these as plain static
 * methods without going through INSTANCE.
 */
package com.taptap.sdk.compilance

import android.app.Activity

import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.kit.internal.callback.TapTapCallback

import com.taptap.sdk.compilance.bean.PaymentSubmitResult

/**
 * TapTap SDK 防沉迷功能
 */
object TapTapCompliance {

    /**
     * 注册防沉迷回调
     * @param callback 回调监听
     */
    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        TapComplianceInternal.registerComplianceCallback(callback)
    }

    /**
     * 取消注册防沉迷回调
     * @param callback 防沉迷回调
     */
    @JvmStatic
    fun unregisterComplianceCallback(callback: TapTapComplianceCallback) {
        TapComplianceInternal.unregisterComplianceCallback(callback)
    }

    /**
     * 启动防沉迷
     * @param activity 当前Activity
     * @param userId 当前玩家在游戏中的唯一用户ID
     */
    @JvmStatic
    fun startup(activity: Activity, userId: String) {
        // Startup uses the TapTap-based flow and passes the game's own user ID through unchanged.
        TapComplianceInternal.startupWithTapTap(activity, userId)
    }

    /**
     * 退出登录
     */
    @JvmStatic
    fun exit() {
        // Signing out is done by unbinding the current user inside TapComplianceInternal.
        TapComplianceInternal.unbindUser()
    }

    /**
     * 获取游戏剩余时间
     */
    @JvmStatic
    fun getRemainingTime(): Int {
        return TapComplianceInternal.getRemainingTime()
    }

    /**
     * 检查玩家是否支持充值
     * @param activity 当前Activity
     */
    @JvmStatic
    @JvmOverloads
    fun checkPaymentLimit(activity: Activity, amount:Int, callback: TapTapCallback<CheckPaymentResult>? = null) {
        // @JvmOverloads adds a Java overload that takes only activity and amount and passes a null
        // callback.
        TapComplianceInternal.checkPayment(activity, amount, callback)
    }

    /**
     * 提交充值记录
     * @param amount 充值金额
     */
    @JvmStatic
    @JvmOverloads
    fun submitPayment(amount: Int, callback: TapTapCallback<PaymentSubmitResult>? = null) {
        // As with checkPaymentLimit, the Java overload without a callback passes null here.
        TapComplianceInternal.submitPayment(amount, callback)
    }

    /**
     * 获取当前使用的AccessToken
     * @return 当前使用的AccessToken
     */
    @JvmStatic
    fun getCurrentAccessToken(): String {
        return TapComplianceInternal.getCurrentAccessToken()
    }

    /**
     * 设置测试环境
     * @param activity 当前Activity
     * @param isTest 是否为测试环境
     */
    @JvmStatic
    fun setTestEnvironment(
        activity: Activity,
        isTest: Boolean
    ) {
        TapComplianceInternal.setTestEnvironment(activity, isTest)
    }

    /**
     * 获取用户年龄范围
     */
    @JvmStatic
    fun getAgeRange(): Int {
        return TapComplianceInternal.getUserAgeRange()
    }
}
