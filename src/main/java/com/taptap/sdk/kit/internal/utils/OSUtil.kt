/*
 * osOf maps the lowercased brand to a system name and a property key, and systemProperty reads
 * that key. For example, "Redmi" gives MIUI and ro.miui.ui.version.name; an unlisted or null brand
 * gives "" from both public calls.
 */
package com.taptap.sdk.kit.internal.utils

/** The maker's own system on top of Android, told by the brand and read from system properties. */
object OSUtil {

    private fun osOf(brand: String?): Pair<String, String>? = when (brand?.lowercase()) {
        "xiaomi", "redmi" -> "MIUI" to "ro.miui.ui.version.name"
        "huawei", "honor" -> "EMUI" to "ro.build.version.emui"
        "oppo", "realme", "oneplus" -> "ColorOS" to "ro.build.version.opporom"
        "vivo" -> "FuntouchOS" to "ro.vivo.os.version"
        "meizu" -> "Flyme" to "ro.build.display.id"
        else -> null
    }

    /**
     * The property is read by reflection, and any failure or non-string result yields "".
     */
    private fun systemProperty(key: String): String = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java).invoke(null, key) as? String ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * The name is returned only when its property is non-empty on this device.
     */
    @JvmStatic
    fun getCustomOS(brand: String?): String =
        osOf(brand)?.takeIf { systemProperty(it.second).isNotEmpty() }?.first ?: ""

    @JvmStatic
    fun getCustomOSVersion(brand: String?): String = osOf(brand)?.let { systemProperty(it.second) } ?: ""
}
