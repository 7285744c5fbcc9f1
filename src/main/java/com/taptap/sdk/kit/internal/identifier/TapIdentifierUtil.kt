package com.taptap.sdk.kit.internal.identifier

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.service.TapTapServices
import com.taptap.sdk.kit.internal.utils.KVUtil
import java.util.UUID

/**
 * The ids the SDK reports: install UUID, device id, Android id, advertising ids (OAID in China,
 * GAID elsewhere: both come from device services, and without one they are empty), and the ids
 * that the game sets (open id, game user id) or that the gid module holds.
 */
object TapIdentifierUtil {

    private const val SP_NAME = "com.taptap.sdk.kit.IDENTIFIER"
    private const val KEY_INSTALL_UUID = "install_uuid"

    class GAID(val androidAdvertiserIdValue: String?)

    private var oaidCert: String? = null
    private var oaid: String = ""
    private var gaid: GAID? = null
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

    fun getOAID(): String = oaid

    /** Answers the OAID that the device's service gave, "" without one. */
    fun queryOAID(callback: (String?) -> Unit) = callback(oaid)

    fun getGAID(): GAID? = gaid

    /** Answers the GAID that Google's service gave, null without it. */
    fun queryGAID(callback: (GAID?) -> Unit) = callback(gaid)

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
