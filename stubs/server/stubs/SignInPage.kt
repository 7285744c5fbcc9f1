package stubs

import java.net.HttpURLConnection
import java.net.URL

/**
 * Stand-in for the TapTap sign-in page (web or client) where a player approves a game's request:
 * it takes the authorize URL that the SDK opened, tells the server stand-in the player's decision,
 * and answers the redirect that the page would open in the game.
 */
object SignInPage {
    fun decide(authorizeUrl: String, serverUrl: String, approve: Boolean, user: String = "player"): String {
        val url = URL(authorizeUrl)
        val decision = "approve=${if (approve) 1 else 0}&user=$user"
        val connection = URL("$serverUrl${url.path}?${url.query}&$decision").openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.setRequestProperty("X-Forwarded-Host", url.host)
        try {
            return connection.getHeaderField("Location") ?: error("No redirect: HTTP ${connection.responseCode}")
        } finally {
            connection.disconnect()
        }
    }
}
