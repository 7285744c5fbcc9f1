/*
 * Points the business log queue at its host and path, leaving sending to the shared base queue.
 */
package com.taptap.sdk.openlog.internal.log.business

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.openlog.internal.TapOpenlogInner
import com.taptap.sdk.openlog.internal.log.BaseTapLogQueue

/** The business logs' queue: like the technical one, to the business store. */
internal object TapLogBusinessQueue : BaseTapLogQueue() {

    override val host: String
        get() = when {
            TapTapKit.isRND -> "log-dev.example"
            TapOpenlogInner.regionType == 1 -> "log-global.example"
            else -> "log-cn.example"
        }

    override val urlPath: String = "putrecords/tds/tapsdk"

    override val tag: String = "TapLogBusiness"
}
