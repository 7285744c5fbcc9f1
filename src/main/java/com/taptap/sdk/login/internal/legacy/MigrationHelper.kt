/*
 * Rebuilds a TapTapAccount from two stored JSON strings, one holding the token and one the user
 * profile. migrate parses the token string first and builds an AccessToken, using
 * convertScopeStringToSet to split its scope. It then parses the profile string and combines it
 * with that token. An empty string, JSON that fails to parse, or a missing required key makes
 * migrate return null rather than throw.
 */
package com.taptap.sdk.login.internal.legacy

import android.text.TextUtils
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapTapAccount
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object MigrationHelper {
    private fun convertScopeStringToSet(scope: String): Set<String> {
        var scopeSet = HashSet<String>()
        if (!TextUtils.isEmpty(scope)) {
            try {
                // Splits on runs of whitespace and drops trailing empty pieces, so "a  b " gives
                // {"a", "b"}; repeated scopes collapse into one set entry.
                scopeSet = HashSet(scope.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() })
            } catch (e: Exception) {
                // ignore
            }
        }
        return scopeSet
    }

    fun migrate(tokenString: String, profileString: String): TapTapAccount? {
        val document: JsonObject = (if (tokenString.isNotEmpty()) {
            try {
                TapJson.json.decodeFromString<JsonObject>(tokenString)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        } else {
            null
        }) ?: return null

        // getValue throws when a key is absent, and runCatching turns that into a null result, so
        // kid, token_type, mac_key, mac_algorithm and scope must all be present.
        val token = runCatching {
            AccessToken(
                kid = document.getValue("kid").jsonPrimitive.content,
                tokenType = document.getValue("token_type").jsonPrimitive.content,
                macKey = document.getValue("mac_key").jsonPrimitive.content,
                macAlgorithm = document.getValue("mac_algorithm").jsonPrimitive.content,
                scopeSet = convertScopeStringToSet(document.getValue("scope").jsonPrimitive.content)
            )
        }.getOrElse { return null }

        val userDocument: JsonObject = (if (profileString.isNotEmpty()) {
            try {
                TapJson.json.decodeFromString<JsonObject>(profileString)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        } else {
            null
        }) ?: return null

        // openid and unionid are required here in the same way, while a missing name, avatar or
        // email only leaves that field null.
        val user = runCatching {
            TapTapAccount(
                token,
                openId = userDocument.getValue("openid").jsonPrimitive.content,
                unionId = userDocument.getValue("unionid").jsonPrimitive.content,
                name = userDocument["name"]?.jsonPrimitive?.content,
                avatar = userDocument["avatar"]?.jsonPrimitive?.content,
                email = userDocument["email"]?.jsonPrimitive?.content,
            )
        }.getOrElse {
            return null
        }

        return user
    }
}
