/*
 * Drives the game's launcher activity through the ad calls the scripts make on CommonJniAdapter,
 * then checks what reaches the scripts as events and what the screen shows. Each step calls the
 * adapter and then idles the main looper, so posted work has run before anything is asserted.
 * GameFixture collects the script events as event=data strings. The second test seeds
 * HFLocalStorage before it runs the app's onCreate again, so the launch count and privacy state
 * carry into the launch and decide which splash activity starts.
 */
package cn.selmeza

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import cn.selmeza.ads.CSJHotSplashActivity
import cn.selmeza.ads.CSJSplashActivity
import cn.selmeza.common.CommonJniAdapter
import cn.selmeza.common.HFLocalStorage
import cn.selmeza.flavors.R
import com.bun.miitmdid.core.MdidSdkHelper
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameAdsTest {

    /**
     * These are ad unit ids for all three formats. The first test later reinitialises with only
     * the banner id, and that makes the reward call answer isReward=-2.
     */
    private val config = """{"rewardId":"reward-1","bannerId":"banner-1","interstitialId":"inter-1"}"""

    @Test
    fun theScriptsAdsAnswerBackAndBackPressAsksBeforeExiting() {
        val game = GameFixture().launch()
        val activity = game.main.get()
        CommonJniAdapter.initAds(config)
        game.idle()
        // The permission is asked once; its answer brings the cold splash (not before the third launch).
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        // The permission result is delivered by calling the callback directly after granting, with
        // request code 1024 and result 0, which is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1024, arrayOf(android.Manifest.permission.READ_PHONE_STATE), intArrayOf(0))
        assertNull(shadowOf(activity).nextStartedActivity)

        CommonJniAdapter.showRewardVideo()
        game.idle()
        // Turning off watchesRewardToEnd makes the next reward video answer isReward=-1 instead of
        // 0.
        TTAdSdk.player.watchesRewardToEnd = false
        CommonJniAdapter.showRewardVideo()
        game.idle()
        CommonJniAdapter.isRewardVideoLoaded()
        game.idle()
        // Events arrive in call order: the watched reward, the unfinished one, then the answer to
        // the load query.
        assertEquals(listOf("isReward=0", "isReward=-1", "isLoaded=0"), game.events())

        val banner = activity.findViewById<FrameLayout>(R.id.template_banner_container)!!.parent as View
        CommonJniAdapter.showBanner()
        game.idle()
        assertEquals(View.VISIBLE, banner.visibility)
        // A long click on the banner's first child hides the whole parent view, not only the
        // container.
        activity.findViewById<FrameLayout>(R.id.template_banner_container)!!.getChildAt(0).performLongClick()
        assertEquals(View.GONE, banner.visibility)
        // After 61 seconds of main-looper time the banner is visible again, so the long-click hide
        // lasts no longer than that.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(View.VISIBLE, banner.visibility)
        CommonJniAdapter.hideBanner()
        game.idle()
        assertEquals(View.GONE, banner.visibility)

        CommonJniAdapter.showInterstitial()
        game.idle()
        CommonJniAdapter.showInterstitial()
        game.idle()

        CommonJniAdapter.initAds("""{"bannerId":"banner-1"}""")
        CommonJniAdapter.showRewardVideo()
        game.idle()
        assertEquals("isReward=-2", game.events().last())

        // Back press opens an exit dialog, and its positive button finishes the activity.
        activity.onBackPressed()
        val exit = ShadowAlertDialog.getLatestDialog() as AlertDialog
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        game.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theThirdLaunchShowsTheColdSplashAndAReturnTheHotOneUnlessFromAnAd() {
        val game = GameFixture()
        // A later start: privacy was agreed and a user id kept before this one.
        HFLocalStorage.setItem("hf_launch_time_cnt", "2")
        HFLocalStorage.setItem("hf_privacy_agreed", "1")
        HFLocalStorage.setItem("hf_taptap_user_id", "kept-user")
        // The flag is reset so the assertion below can see onCreate initialise UMeng again now
        // that privacy is agreed.
        UMConfigure.initialized = false
        MdidSdkHelper.deviceOaid = "oaid-other"
        game.app.onCreate()
        assertEquals(3, game.app.getLaunchTimeCnt())
        assertTrue(UMConfigure.initialized)
        shadowOf(game.app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        game.launch()
        // The stored user id survives the launch and is not replaced by the new OAID.
        assertEquals("kept-user", HFLocalStorage.getItem("hf_taptap_user_id"))
        val activity = game.main.get()
        CommonJniAdapter.initAds(config)
        game.idle()
        val cold = shadowOf(activity).nextStartedActivity
        assertEquals(CSJSplashActivity::class.java.name, cold.component!!.className)
        // The splash is built from the very intent that was started. Clicking the first child of
        // its content root's first child finishes it.
        val splash = Robolectric.buildActivity(CSJSplashActivity::class.java, cold).setup()
        game.idle()
        (splash.get().findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0).let {
            (it as android.view.ViewGroup).getChildAt(0).performClick()
        }
        assertTrue(splash.get().isFinishing)
        splash.pause().stop().destroy()

        // Sending the main activity to the background and back starts the hot splash.
        game.main.pause().stop().restart().resume()
        assertEquals(CSJHotSplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Once the ad player reports a click, the next return from the background starts no
        // splash.
        TTAdSdk.player.clicksAds = true
        CommonJniAdapter.showRewardVideo()
        game.idle()
        game.main.pause().stop().restart().resume()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
