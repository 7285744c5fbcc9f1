/*
 * Holds the chosen SDK language and resolves AUTO against the system locale. initialize sets the
 * region and the choice quietly. setPreferredLanguage changes the choice and tells every
 * registered listener the resolved language. Names must match the enum's strings exactly, so
 * "zh_Hans" matches but "zh-Hans" does not.
 */
package com.taptap.sdk.kit.internal.utils.localize

import com.taptap.sdk.kit.internal.TapLogger
import org.json.JSONException
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

enum class TapLanguageInternal(val language: String) {
    AUTO("auto"),
    ZH_HANS("zh_Hans"),
    ZH_HANT("zh_Hant"),
    EN("en"),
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
    VI("vi");

    companion object {
        /**
         * Returns null for any string that is no entry's language, including one that differs only
         * in case.
         */
        fun of(language: String): TapLanguageInternal? = values().firstOrNull { it.language == language }
    }
}

interface ITapLanguageChangeListener {
    @Throws(JSONException::class)
    fun onLanguageChange(isAuto: Boolean, currentLanguage: TapLanguageInternal)
}

/**
 * The SDK's preferred language: set by the options and by setPreferredLanguage; AUTO follows the
 * system, falling back by region (0: simplified Chinese, else English).
 */
object TapLocalizeUtil {

    private var regionType = 0
    private var preferred = TapLanguageInternal.AUTO
    private val listeners = CopyOnWriteArrayList<ITapLanguageChangeListener>()

    fun initialize(regionType: Int, preferredLanguage: String) {
        this.regionType = regionType
        // Unlike setPreferredLanguage, this notifies no listener.
        preferred = TapLanguageInternal.of(preferredLanguage) ?: TapLanguageInternal.AUTO
    }

    /** An unknown language name counts as AUTO. Listeners hear of every call. */
    fun setPreferredLanguage(language: String) {
        preferred = TapLanguageInternal.of(language) ?: TapLanguageInternal.AUTO
        val current = getPreferredLanguage()
        listeners.forEach {
            // A listener that throws is logged, and the remaining listeners still hear the change.
            try {
                it.onLanguageChange(preferred == TapLanguageInternal.AUTO, current)
            } catch (e: Exception) {
                TapLogger.loge("TapLocalizeUtil", throwable = e)
            }
        }
    }

    @JvmStatic
    fun getPreferredLanguage(): TapLanguageInternal {
        if (preferred != TapLanguageInternal.AUTO) return preferred
        val locale = Locale.getDefault()
        if (locale.language == "zh") {
            // Chinese counts as traditional when the script is Hant or the country is TW, HK or
            // MO. So zh-TW gives ZH_HANT and zh-CN gives ZH_HANS.
            val traditional = locale.script == "Hant" || locale.country in setOf("TW", "HK", "MO")
            return if (traditional) TapLanguageInternal.ZH_HANT else TapLanguageInternal.ZH_HANS
        }
        // A system language outside the list, such as "it", falls back by region: ZH_HANS when
        // regionType is 0, EN otherwise.
        return TapLanguageInternal.of(locale.language)
            ?: if (regionType == 0) TapLanguageInternal.ZH_HANS else TapLanguageInternal.EN
    }

    fun registerLanguageChangeListener(listener: ITapLanguageChangeListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }
}
