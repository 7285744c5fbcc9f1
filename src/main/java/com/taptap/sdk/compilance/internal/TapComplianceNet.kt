package com.taptap.sdk.compilance.internal

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpSign
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpSign
import com.taptap.sdk.login.internal.util.CodeUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/** Where compliance work runs: one failure does not cancel the others. */
internal val complianceScope = CoroutineScope(SupervisorJob())

/** The compliance server: China only. */
internal val host: String
    get() = if (TapTapKit.isRND) "compliance.api-staging.example" else "compliance.api-cn.example"

/** The SDK's signature, naming the game's user id too. */
private class ComplianceSign(private val sign: ITapHttpSign = TapHttpSign.Default()) : ITapHttpSign by sign {
    override fun getHeaders(moduleName: String, moduleVersion: String, method: String) =
        sign.getHeaders(moduleName, moduleVersion, method) + ("X-Tap-User-Id" to TapComplianceInternal.userId)
}

internal val netApi: TapHttp by lazy {
    TapHttp.newBuilder("TapCompliance", "4.3.10").domain(host).signHandler(ComplianceSign()).build()
}

/** The MAC `Authorization` header of the player's TapTap token. */
internal fun getAuthorization(url: String, method: String, kid: String, macKey: String): String? =
    CodeUtil.getAuthorization(url, method, kid, macKey)
