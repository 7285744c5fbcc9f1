package com.taptap.sdk.login

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The player signed in with TapTap: the token and the profile that it gave. */
@Keep
@Serializable
class TapTapAccount(
    @SerialName("access_token") val accessToken: AccessToken,
    @SerialName("openid") val openId: String,
    @SerialName("unionid") val unionId: String,
    val name: String? = null,
    val avatar: String? = null,
    val email: String? = null,
)
