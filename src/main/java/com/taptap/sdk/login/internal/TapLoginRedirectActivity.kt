package com.taptap.sdk.login.internal

import android.app.Activity
import android.os.Bundle

/** Receives the sign-in page's answer on `sdkoauth://authorize` and hands it to the login. */
class TapLoginRedirectActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.data?.let { LoginManager.handleAuthorizeResult(it) }
        finish()
    }
}
