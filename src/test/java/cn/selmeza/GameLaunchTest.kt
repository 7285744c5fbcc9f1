/*
 * Follows a first launch from app creation, through the launcher activity, into the compliance
 * flow that the scripts start with enterMainGame. It checks that the SDKs are initialised once the
 * activity is created. It also checks that the OAID becomes both the stored TapTap user id and the
 * compliance user, and that the game's real-name tip reacts to compliance codes. The compliance
 * dialogs are driven through a ComplianceFixture bound to the game's own activity, which hears
 * codes through the callback registered here.
 */
package cn.selmeza

import android.view.View
import android.widget.Button
import cn.selmeza.common.CommonJniAdapter
import cn.selmeza.common.HFLocalStorage
import cn.selmeza.flavors.R
import com.bun.miitmdid.core.MdidSdkHelper
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.compilance.TapTapCompliance
import com.taptap.sdk.compilance.TapTapComplianceCallback
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.ComplianceFixture
import com.taptap.sdk.kit.internal.TapTapKit
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class GameLaunchTest {

    @Test
    fun aFirstLaunchStartsTheSdksAndTheGameWalksThePlayerThroughCompliance() {
        val game = GameFixture()
        // Robolectric has already created the app, so this is launch 1, and UMeng is only
        // pre-initialised until the activity starts.
        assertEquals(1, game.app.getLaunchTimeCnt())
        assertTrue(UMConfigure.preInitialized)
        assertFalse(UMConfigure.initialized)
        // This is set before launch so that the launch reads this OAID.
        MdidSdkHelper.deviceOaid = "oaid-123"

        game.launch()
        assertTrue(UMConfigure.initialized)
        assertTrue(TTAdSdk.isInitSuccess())
        assertEquals("selmeza-client", TapTapKit.clientId)
        assertEquals("oaid-123", HFLocalStorage.getItem("hf_taptap_user_id"))
        // Polls the server's request log until the gatekeeper call has arrived.
        waitUntil { game.server.requests.any { it.endsWith("/sdk-core/v1/gatekeeper") } }

        val codes = CopyOnWriteArrayList<Int>()
        TapTapCompliance.registerComplianceCallback(object : TapTapComplianceCallback {
            override fun onComplianceResult(code: Int, map: Map<String, Any>?) { codes.add(code) }
        })
        val compliance = ComplianceFixture.on(game.main.get(), codes)
        CommonJniAdapter.enterMainGame()
        game.idle()
        assertEquals("oaid-123", TapComplianceInternal.userId)
        val tip = game.main.get().findViewById<View>(R.id.agree_shiming_btn)!!.parent as View
        // Closing the authorisation dialog yields 9002, which makes the game show its real-name
        // tip.
        compliance.click("TapAuthorizationDialog", "iv_close")
        compliance.waitFor(9002)
        assertEquals(View.VISIBLE, tip.visibility)

        // Agreeing hides the tip, and the player then verifies manually with an adult ID number.
        tip.findViewById<Button>(R.id.agree_shiming_btn)!!.performClick()
        assertEquals(View.GONE, tip.visibility)
        compliance.verifyManually(ComplianceFixture.idNumber("19900101"))
        compliance.waitFor(500)

        // Switching account from the health reminder gives 1001 and a fresh user id prefixed with
        // tap_ and the client id. Compliance then adopts that id and asks for authorisation again.
        TapComplianceInternal.showUnderReviewDialog(game.main.get())
        compliance.click("HealthReminderDialog", "tv_switch_account_button")
        compliance.waitFor(1001)
        val newUser = HFLocalStorage.getItem("hf_taptap_user_id")
        assertNotEquals("oaid-123", newUser)
        assertTrue(newUser!!.startsWith("tap_selmeza-client_"))
        waitUntil { TapComplianceInternal.userId == newUser }
        compliance.dialog("TapAuthorizationDialog")

        // Disagreeing with the tip both finishes the activity and kills the process.
        tip.findViewById<Button>(R.id.disagree_shiming_btn)!!.performClick()
        assertTrue(game.main.get().isFinishing)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
