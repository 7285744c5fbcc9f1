/*
 * Reports the device's connection from the active network's capabilities: whether it reaches the
 * internet, which transport carries it, and on cellular the generation read from the telephony
 * service. Each public call queries the system services afresh, and nothing is cached between
 * calls.
 */
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

object NetworkUtil {

    /**
     * Returns the capabilities of the active network, or null when there is none or the lookup
     * throws; callers treat null as no connection.
     */
    private fun capabilities(context: Context): NetworkCapabilities? = try {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.getNetworkCapabilities(manager.activeNetwork)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean =
        capabilities(context)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true ||
            getConnectedType(context) != "none"

    /** "wifi", "mobile", "ethernet", or "none". */
    @JvmStatic
    fun getConnectedType(context: Context): String {
        val caps = capabilities(context) ?: return "none"
        // Wifi is tested before cellular, so a network carrying both transports reports "wifi".
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "none"
        }
    }

    /** The mobile network's generation ("2g" … "5g"), or "" off mobile data. */
    @JvmStatic
    @Suppress("DEPRECATION", "MissingPermission")
    fun getNetworkType(context: Context): String {
        // Only cellular connections have a generation, so wifi, ethernet and no connection all
        // return "" before the telephony service is touched.
        if (getConnectedType(context) != "mobile") return ""
        val type = try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).dataNetworkType
        } catch (e: Exception) {
            return ""
        }
        // GPRS, EDGE, CDMA and 1xRTT map to "2g", LTE to "4g", NR to "5g" and UNKNOWN to "". Every
        // other reported type, such as UMTS or HSPA, maps to "3g".
        return when (type) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT -> "2g"
            TelephonyManager.NETWORK_TYPE_LTE -> "4g"
            TelephonyManager.NETWORK_TYPE_NR -> "5g"
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> ""
            else -> "3g"
        }
    }
}
