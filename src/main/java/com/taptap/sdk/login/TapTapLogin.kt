package com.taptap.sdk.login

import android.app.Activity
import androidx.annotation.Keep
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.internal.AccountManager
import com.taptap.sdk.login.internal.LoginManager

@Keep
object TapTapLogin {

    /** Signs the player in for [scopes]; the callback gets the account, kept for later starts. */
    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) =
        LoginManager.loginWithScope(activity, scopes, false, callback)

    @JvmStatic
    fun getCurrentTapAccount(): TapTapAccount? = AccountManager.account
}
