package cn.selmeza

import android.os.Looper
import cn.selmeza.ads.MainActivity
import cn.selmeza.common.CommonApp
import com.taptap.sdk.SdkTestServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.engine.ScriptEngine

/** The game as Android starts it: the app (already created by Robolectric), then its launcher activity. */
class GameFixture {
    val server = SdkTestServer.server.addClient("selmeza-client", "selmeza-client-token", "cn.selmeza.flavors")
    val app: CommonApp = CommonApp.getApp()
    lateinit var main: ActivityController<MainActivity>

    fun launch() = apply {
        ScriptEngine.evaluated.clear()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The events that Java sent to the scripts, as `event=data`. */
    fun events(): List<String> = ScriptEngine.evaluated.map {
        Regex("onNativeEvent\\(\"(.*)\", \"(.*)\"\\)").find(it)!!.destructured.let { (e, d) -> "$e=$d" }
    }
}
