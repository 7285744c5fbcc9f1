package com.taptap.sdk.core

import androidx.annotation.Keep
import com.taptap.sdk.kit.ITapTapOptionsInternal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import org.json.JSONObject

/** The SDK's languages, by the name that the kit knows them under. */
@Keep
enum class TapTapLanguage(val language: String) {
    AUTO("auto"),
    ZH_HANS("zh_Hans"),
    EN("en"),
    ZH_HANT("zh_Hant"),
    JA("ja"),
    KO("ko"),
    TH("th"),
    ID("id"),
    DE("de"),
    ES("es"),
    FR("fr"),
    PT("pt"),
    RU("ru"),
    TR("tr"),
    VI("vi")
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
