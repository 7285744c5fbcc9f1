/*
 * Adapts a string-typed TapTapCallback so it can receive AccessToken results. A token is
 * JSON-encoded with TapJson before being forwarded, and an empty string is sent if encoding yields
 * null. Cancel and failure pass straight through.
 */
package com.taptap.sdk.login.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.AccessToken

class AccessTokenConvertCallback(private val callbackParams: TapTapCallback<String>) :
    TapTapCallback<AccessToken> {

    override fun onSuccess(result: AccessToken) {
        callbackParams.onSuccess(TapJson.encodeToString(result) ?: "")
    }

    override fun onCancel() {
        super.onCancel()
        callbackParams.onCancel()
    }

    override fun onFail(exception: TapTapException) {
        callbackParams.onFail(exception)
    }

}
