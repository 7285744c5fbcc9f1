/*
 * Holds the profile fields the login reads; absent ids default to "", and absent name, avatar and
 * email to null.
 */
package com.taptap.sdk.login.internal.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class Profile(
    @SerialName("openid") val openId: String = "",
    @SerialName("unionid") val unionId: String = "",
    val name: String? = null,
    val avatar: String? = null,
    val email: String? = null,
)
