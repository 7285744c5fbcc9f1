/*
 * Reads device and app facts for the SDK's general fields from Build, system services, StatFs,
 * /proc/cpuinfo and the package manager. The getters share no state and can be called in any
 * order. Most of them catch failures and return an empty string, 0 or false instead.
 */
package com.taptap.sdk.kit.internal.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import com.taptap.sdk.kit.internal.TapTapKit
import java.io.File

/** What the SDK's general fields say about the device and the app. */
object DeviceUtils {

    @JvmStatic
    fun getDeviceBrand(): String = Build.BRAND ?: ""

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    @JvmStatic
    fun getModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getCPUHardware(): String = Build.HARDWARE ?: ""

    /**
     * The first entry of SUPPORTED_ABIS is the device's preferred ABI; getCpuABIS joins the whole
     * list with commas, for example "arm64-v8a,armeabi-v7a".
     */
    @JvmStatic
    fun getCPUAbi(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""

    @JvmStatic
    fun getCpuABIS(): String = Build.SUPPORTED_ABIS.joinToString(",")

    /** The processor's name from /proc/cpuinfo, or the hardware name where that file says none. */
    @JvmStatic
    fun getCpuInfo(): String = try {
        // The first line that starts with Hardware or model name wins, and its text after the
        // first colon is trimmed, so "Hardware\t: X" gives "X".
        File("/proc/cpuinfo").readLines()
            .firstOrNull { it.startsWith("Hardware") || it.startsWith("model name") }
            ?.substringAfter(":")?.trim() ?: getCPUHardware()
    } catch (e: Exception) {
        getCPUHardware()
    }

    @JvmStatic
    fun getPlatform(): String = "Android"

    @JvmStatic
    fun getOSType(): String = "android"

    @JvmStatic
    fun getOS(): String = Build.VERSION.RELEASE ?: ""

    /**
     * Returns [width, height] in pixels. Unlike most getters here, it does not catch failures.
     */
    @JvmStatic
    fun getDeviceSize(context: Context): IntArray {
        val metrics = context.resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * The as? cast and the catch both fall back to an empty string when there is no telephony
     * service.
     */
    @JvmStatic
    fun getCarrier(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""
    } catch (e: Exception) {
        ""
    }

    /** Apps may not read the IMEI since Android 10: always empty. */
    @JvmStatic
    fun getIMEI(context: Context): String = ""

    @JvmStatic
    fun getPackageVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    @JvmStatic
    fun getPackageVersionCode(context: Context): Long = try {
        // The Long version code, which joins the major and minor codes; 0 when the package info
        // cannot be read.
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
    } catch (e: Exception) {
        0L
    }

    @JvmStatic
    fun getRemainingRomSize(): Long = try {
        // Both ROM getters measure the data partition: this one the bytes free to apps, the next
        // one the partition's total size.
        StatFs(Environment.getDataDirectory().path).availableBytes
    } catch (e: Exception) {
        0L
    }

    @JvmStatic
    fun getDeviceTotalRom(context: Context): Long = try {
        StatFs(Environment.getDataDirectory().path).totalBytes
    } catch (e: Exception) {
        0L
    }

    /**
     * Fills a fresh MemoryInfo on each call; a failure gives null, and then both RAM getters
     * return 0.
     */
    private fun memoryInfo(context: Context): ActivityManager.MemoryInfo? = try {
        ActivityManager.MemoryInfo().also {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
        }
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getRemainingRamSize(context: Context): Long = memoryInfo(context)?.availMem ?: 0L

    @JvmStatic
    fun getDeviceTotalRam(context: Context): Long = memoryInfo(context)?.totalMem ?: 0L

    /** Started inside an app sandbox (a virtual app): the data folder is not the package's own. */
    @JvmStatic
    fun isRunInSandbox(): Boolean = try {
        val context = TapTapKit.context
        // A substring test: an app files path such as /data/user/0/<package>/files holds the
        // package name, and a path without it counts as a sandbox.
        !context.filesDir.path.contains(context.packageName)
    } catch (e: Exception) {
        false
    }

    /** Started on a cloud-gaming host: this build knows of none, so never. */
    @JvmStatic
    fun isRunInCloud(): Boolean = false
}
