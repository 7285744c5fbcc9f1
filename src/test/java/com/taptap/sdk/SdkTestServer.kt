package com.taptap.sdk

import android.os.Looper
import com.taptap.sdk.kit.internal.http.TapHttp
import org.robolectric.Shadows.shadowOf
import stubs.TapStubServer

/** The SDK's server stand-in, started once per test JVM, with the test app as its one client. */
object SdkTestServer {
    const val CLIENT_ID = "client-1"
    const val CLIENT_TOKEN = "token-1"

    val server: TapStubServer by lazy {
        TapStubServer().addClient(CLIENT_ID, CLIENT_TOKEN, "cn.selmeza.flavors").start().also {
            System.setProperty(TapHttp.SERVER_PROPERTY, it.url)
        }
    }

    /** Waits up to [seconds] for [condition], running the main thread's work meanwhile. */
    fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in ${seconds}s" }
            Thread.sleep(50)
            if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
