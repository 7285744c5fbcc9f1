/*
 * Models the MAC token the login returns and maps its JSON field names. The scope string is read
 * into a set through ScopeSetSerializer and written back the same way, and missing fields default
 * to empty values.
 */
package com.taptap.sdk.login

import androidx.annotation.Keep
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A MAC access token: requests are signed with [macKey] and name the token by [kid]. */
@Keep
@Serializable
class AccessToken(
    val kid: String = "",
    @SerialName("token_type") val tokenType: String = "",
    @SerialName("mac_key") val macKey: String = "",
    @SerialName("mac_algorithm") val macAlgorithm: String = "",
    @SerialName("scope") @Serializable(with = ScopeSetSerializer::class) val scopeSet: Set<String> = emptySet(),
) {
    /**
     * Reads scopeSet directly and holds no separate set.
     */
    val scopes: Set<String> get() = scopeSet
}

/** Scopes travel as one space-separated string. */
internal object ScopeSetSerializer : KSerializer<Set<String>> {
    override val descriptor = PrimitiveSerialDescriptor("Scopes", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Set<String>) = encoder.encodeString(value.joinToString(" "))

    /**
     * Runs of spaces and empty input give no empty scopes, and repeats collapse. For example, "a
     * b a" decodes to {a, b}, which encodes back as "a b".
     */
    override fun deserialize(decoder: Decoder): Set<String> =
        decoder.decodeString().split(" ").filter { it.isNotEmpty() }.toSet()
}
