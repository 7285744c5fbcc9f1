/*
 * Runs the same start as the launch tests, but asserts only that a non-empty screenshot was
 * written. The image is composed by hand because the dialog lives in its own window, separate from
 * the activity's decor view.
 */
package cn.selmeza

import android.app.DialogFragment
import android.graphics.Bitmap
import android.graphics.Canvas
import cn.selmeza.common.CommonJniAdapter
import com.taptap.sdk.SdkTestServer.waitUntil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The game started as Android starts it, against the SDK's server stand-in: the app, its launcher
 * activity, then the scripts' "enter main game". The screen (game and dialog) is saved to
 * target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StartGame {

    @Test
    fun startTheGameAndEnterTheMainGame() {
        val game = GameFixture().launch()
        CommonJniAdapter.initAds("""{"bannerId":"banner-1","rewardId":"reward-1"}""")
        CommonJniAdapter.showBanner()
        CommonJniAdapter.enterMainGame()
        val activity = game.main.get()
        // Waits up to 20 seconds, because the authorisation dialog is shown asynchronously after
        // enterMainGame.
        waitUntil(20) {
            (activity.fragmentManager.findFragmentByTag("TapAuthorizationDialog") as? DialogFragment)?.dialog?.isShowing == true
        }
        game.idle()
        val screen = activity.window.decorView
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        screen.draw(canvas)
        val dialog = (activity.fragmentManager.findFragmentByTag("TapAuthorizationDialog") as DialogFragment).dialog!!.window!!.decorView
        // Centres the dialog on the screen before drawing it. For example, a 1080-wide screen and
        // an 800-wide dialog shift it right by 140 pixels.
        canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
        dialog.draw(canvas)
        val file = File("target/screenshot.png")
        // The quality argument of 100 has no effect for PNG, which is lossless.
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] screenshot written to ${file.absolutePath}")
        assertTrue(file.length() > 0)
    }
}
