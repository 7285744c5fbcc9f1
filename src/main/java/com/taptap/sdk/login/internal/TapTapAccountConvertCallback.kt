/*
 * Adapts a string-typed TapTapCallback to receive TapTapAccount results, sending the account's
 * TapJson encoding or an empty string when that is null. On cancel, the interface's own default
 * runs before forwarding.
 */
package com.taptap.sdk.login.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.TapTapAccount

class TapTapAccountConvertCallback(private val callbackParams: TapTapCallback<String>) :
    TapTapCallback<TapTapAccount> {

    override fun onSuccess(result: TapTapAccount) {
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
