package com.taptap.sdk.core

import androidx.annotation.Keep
import com.taptap.sdk.kit.ITapTapOptionsInternal
import com.taptap.sdk.kit.internal.utils.localize.TapLanguageInternal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import org.json.JSONObject

/** The SDK's languages; each is the kit's language of the same name. */
@Keep
enum class TapTapLanguage {
    AUTO, ZH_HANS, EN, ZH_HANT, JA, KO, TH, ID, DE, ES, FR, PT, RU, TR, VI;

    val language: String
        get() = TapLanguageInternal.valueOf(name).language
}

/** Options of `TapTapSdk.init`: the client, its region (0 China, 1 elsewhere) and the core module's settings. */
@Keep
@Serializable
class TapTapSdkOptions @JvmOverloads constructor(
    val clientId: String = "",
    val clientToken: String = "",
    val region: Int = 0,
    var preferredLanguage: TapTapLanguage = TapTapLanguage.AUTO,
    var enableLog: Boolean = false,
    var oaidCert: String? = null,
    var gameVersion: String? = null,
    var channel: String? = null,
    @Serializable(with = JSONObjectText::class)
    var properties: JSONObject? = null,
) : ITapTapOptionsInternal {

    override val moduleName: String
        get() = "TapTapCore"

    override fun toString() =
        "TapTapSdkOptions(clientId=$clientId, region=$region, preferredLanguage=$preferredLanguage, " +
            "enableLog=$enableLog, gameVersion=$gameVersion, channel=$channel, properties=$properties)"
}

/** [JSONObjectSerializer] as the serialization plugin can instantiate it. */
private object JSONObjectText : KSerializer<JSONObject> by JSONObjectSerializer.INSTANCE
