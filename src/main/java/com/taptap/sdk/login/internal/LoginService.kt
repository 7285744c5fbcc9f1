/*
 * Registers the login module with the SDK's auto-service loader and dispatches string-named calls,
 * whose arguments arrive in an untyped map, to LoginManager, AccountManager and PhoneLoginHandler.
 * init hands the client id, token, region and internal options to LoginManager, which the login
 * and auth branches of execute later call into. Values that cross this boundary are strings:
 * accounts are JSON-encoded, and login callbacks are wrapped in convert callbacks that encode
 * their results before forwarding them.
 */
package com.taptap.sdk.login.internal

import android.app.Activity
import android.content.Context
import com.google.auto.service.AutoService
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.service.ITapAutoService
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.internal.handlers.phone.PhoneLoginHandler
import com.taptap.sdk.login.internal.util.CodeUtil

@AutoService(ITapAutoService::class)
internal class LoginService : ITapAutoService {

    /**
     * These are the method names execute accepts; any other name falls through the when and
     * returns Unit.
     */
    companion object {
        // 获取当前账号信息
        const val METHOD_GET_ACCOUNT = "getAccount"

        // 生成鉴权字符串
        const val METHOD_OBTAIN_AUTHORIZATION = "obtainAuthorization"

        // 登录
        const val METHOD_LOGIN_WITH_SCOPE = "loginWithScope"

        // 授权
        const val METHOD_AUTH_WITH_SCOPE = "authWithScope"

        // 注册登录回调
        const val METHOD_REGISTER_CLIENT_CALLBACK = "registerClientLoginCallback"

        // 移除登录回调
        const val METHOD_REMOVE_CLIENT_CALLBACK = "removeClientLoginCallback"

        // 继续网页登录
        const val METHOD_CONTINUE_WITH_WEB_LOGIN = "continueWebLogin"

        // 取消登录
        const val METHOD_CANCEL_LOGIN = "cancelLogin"
    }

    override fun getModuleName(): String = "TapTapLogin"

    /**
     * No option type is parsed from strings, so init gets internalOptions only from its caller.
     */
    override fun parseOptionFromString(optionString: String): ITapTapOptionsInternal? {
        return null
    }

    override fun init(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        internalOptions: ITapTapOptionsInternal?
    ): Boolean {
        super.init(context, baseOptions, internalOptions)
        LoginManager.init(
            baseOptions.clientId,
            baseOptions.clientToken,
            baseOptions.regionType,
            internalOptions
        )
        LoginTracker.trackInit()
        // Reports success unconditionally, as long as none of the calls above throws.
        return true
    }

    override fun execute(
        context: Context,
        methodName: String,
        parameters: Map<String, Any>
    ): Any? {
        super.execute(context, methodName, parameters)
        when (methodName) {
            METHOD_GET_ACCOUNT -> {
                // Null means no account is signed in; otherwise the caller gets the JSON form,
                // which can itself be null if TapJson cannot encode the account.
                return if (TapTapLogin.getCurrentTapAccount() != null) {
                    TapJson.encodeToString(
                        TapTapLogin.getCurrentTapAccount()
                    )
                } else {
                    null
                }
            }
            METHOD_OBTAIN_AUTHORIZATION -> {
                val requestUri = parameters["url"] as? String
                val method = parameters["method"] as? String
                val account = AccountManager.account
                // Signing needs a stored account plus a non-empty url and method, and uses the
                // token's kid and macKey; if any of them is missing the caller gets null.
                return if (account != null && !requestUri.isNullOrEmpty() && !method.isNullOrEmpty()) {
                    CodeUtil.getAuthorization(
                        requestUri,
                        method,
                        account.accessToken.kid,
                        account.accessToken.macKey
                    )
                } else {
                    null
                }
            }
            METHOD_LOGIN_WITH_SCOPE -> {
                // The map must hold callback, context, scopes and isPreApproved with exactly these
                // types, because the hard casts throw if an entry is missing or has another type.
                val convertCallback = TapTapAccountConvertCallback(parameters["callback"] as TapTapCallback<String>)
                LoginManager.loginWithScope(
                    parameters["context"] as Activity,
                    parameters["scopes"] as Array<String>,
                    parameters["isPreApproved"] as Boolean,
                    convertCallback
                )
            }
            METHOD_AUTH_WITH_SCOPE -> {
                val convertCallback = AccessTokenConvertCallback(parameters["callback"] as TapTapCallback<String>)
                // Unlike login, isPreApproved is optional here and defaults to false when it is
                // absent or not a Boolean.
                LoginManager.authWithScope(
                    parameters["context"] as Activity,
                    parameters["scopes"] as Array<String>,
                    parameters["isPreApproved"] as? Boolean ?: false,
                    convertCallback
                )
            }
            METHOD_REGISTER_CLIENT_CALLBACK -> {
                // A value that is not a one-argument function casts to null, which clears the
                // callback just as removeClientLoginCallback does.
                PhoneLoginHandler.setPhoneLoginCallback(parameters["callback"] as? (String) -> Unit)
            }
            METHOD_REMOVE_CLIENT_CALLBACK -> {
                PhoneLoginHandler.setPhoneLoginCallback(null)
            }
            METHOD_CONTINUE_WITH_WEB_LOGIN -> {
                // null when no phone login is waiting for a result
                return PhoneLoginHandler.resultCallback?.continueWebLogin(
                    parameters["token"] as? String,
                    parameters["preferredLoginType"] as? String,
                    parameters["scopes"] as? Array<String>
                )
            }
            METHOD_CANCEL_LOGIN -> {
                return PhoneLoginHandler.resultCallback?.cancelLogin()
            }
        }

        // Methods without a result, and unknown names, return Unit, so a null result comes only
        // from the branches above.
        return Unit
    }
}
