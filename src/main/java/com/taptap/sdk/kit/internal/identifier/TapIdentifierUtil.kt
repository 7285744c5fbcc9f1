package com.taptap.sdk.kit.internal.identifier

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.bun.miitmdid.core.MdidSdkHelper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.service.TapTapServices
import com.taptap.sdk.kit.internal.utils.KVUtil
import java.util.UUID
import kotlin.concurrent.thread

/**
 * The ids the SDK reports: install UUID, device id, Android id, advertising ids (OAID from the OAID
 * SDK, GAID from Google Play services: empty until and unless the device's service answers), and
 * the ids that the game sets (open id, game user id) or that the gid module holds.
 */
object TapIdentifierUtil {

    private const val SP_NAME = "com.taptap.sdk.kit.IDENTIFIER"
    private const val KEY_INSTALL_UUID = "install_uuid"

    class GAID(val androidAdvertiserIdValue: String?)

    private var oaidCert: String? = null
    @Volatile private var oaid: String = ""
    @Volatile private var gaid: GAID? = null
    /** Callers waiting for an id; null once the device's service has answered. */
    private var oaidWaiting: MutableList<(String?) -> Unit>? = mutableListOf()
    private var gaidWaiting: MutableList<(GAID?) -> Unit>? = mutableListOf()
    private var openId: String? = null
    private var gameUserId: String? = null

    /** Kept once per install. */
    @Synchronized
    fun getInstallUUID(): String {
        val saved = KVUtil.getString(KEY_INSTALL_UUID, "", SP_NAME)
        if (saved.isNotEmpty()) return saved
        return UUID.randomUUID().toString().also { KVUtil.putString(KEY_INSTALL_UUID, it, SP_NAME) }
    }

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The Android id where the device gives one, else the install UUID. */
    fun getDeviceId(context: Context): String = getAndroidID(context).ifEmpty { getInstallUUID() }

    /** A UUID made from the device id, the same for every start on this device. */
    fun getUniqueDeviceId(context: Context): String = UUID.nameUUIDFromBytes(getDeviceId(context).toByteArray()).toString()

    /** The certificate that a device's OAID service asks of the app. */
    fun setOAIDCertString(cert: String?) {
        oaidCert = cert
    }

    /**
     * Asks the device's services for the OAID (with the cert, when one is set) and the GAID, and
     * hands each that is found to the heartbeat.
     */
    fun fetchAdvertisingIds(context: Context) {
        oaidCert?.let { MdidSdkHelper.InitCert(context, it) }
        MdidSdkHelper.InitSdk(context, true) { _, supplier -> onOAID(context, supplier?.oaid ?: "") }
        thread(name = "TapGAID") {
            val id = try {
                AdvertisingIdClient.getAdvertisingIdInfo(context).id
            } catch (e: Exception) {
                TapLogger.logd(msg = "GAID lookup failed: ${e.message}")
                null
            }
            onGAID(context, id?.let { GAID(it) })
        }
    }

    private fun onOAID(context: Context, oaid: String) {
        this.oaid = oaid
        val waiting = synchronized(this) { oaidWaiting.also { oaidWaiting = null } }
        waiting?.forEach { it(oaid) }
        if (oaid.isNotEmpty()) toHeartbeat(context, "setOaid", "oaid", oaid)
    }

    private fun onGAID(context: Context, gaid: GAID?) {
        this.gaid = gaid
        val waiting = synchronized(this) { gaidWaiting.also { gaidWaiting = null } }
        waiting?.forEach { it(gaid) }
        gaid?.androidAdvertiserIdValue?.let { toHeartbeat(context, "setGaid", "gaid", it) }
    }

    private fun toHeartbeat(context: Context, method: String, key: String, id: String) =
        TapTapServices.find(TapTapServices.SERVICE_HEARTBEAT)?.execute(context, method, mapOf(key to id))

    fun getOAID(): String = oaid

    /** Answers the OAID that the device's service gave ("" without one), once it has answered. */
    fun queryOAID(callback: (String?) -> Unit) {
        val answered = synchronized(this) { oaidWaiting?.add(callback) == null }
        if (answered) callback(oaid)
    }

    fun getGAID(): GAID? = gaid

    /** Answers the GAID that Google's service gave (null without it), once it has answered. */
    fun queryGAID(callback: (GAID?) -> Unit) {
        val answered = synchronized(this) { gaidWaiting?.add(callback) == null }
        if (answered) callback(gaid)
    }

    fun setOpenId(openId: String?) {
        this.openId = openId
    }

    fun getOpenId(): String? = openId

    fun setGameUserId(gameUserId: String?) {
        this.gameUserId = gameUserId
    }

    fun getGameUserId(): String? = gameUserId

    /** The gid module's current id, null without that module. */
    fun queryGID(): String? = TapTapServices.find(TapTapServices.SERVICE_GID)
        ?.execute(TapTapKit.context, "getGid", emptyMap<String, Any>()) as? String
}
