/*
 * Drives the login service end to end under Robolectric. Each test starts a login from a bare
 * activity, lets player() answer the page the SDK opened through SignInPage and the shared
 * SdkTestServer, and hands the redirect to TapLoginRedirectActivity. recorder turns every callback
 * into a line in results, so outcomes compare as strings such as "success client-1-alice" or
 * "cancel". setUp initializes the SDK before each test. Later checks reach the service both
 * through TapTapLogin and through string-named login.execute calls.
 */
package com.taptap.sdk.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.SdkTestServer
import com.taptap.sdk.SdkTestServer.waitUntil
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.service.TapTapServices
import com.taptap.sdk.login.internal.TapLoginRedirectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.SignInPage
import java.util.concurrent.CopyOnWriteArrayList

/** In name order: the refusals first, while nobody is signed in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val server = SdkTestServer.server
    /**
     * A getter, so the service is looked up at each use, after setUp has initialized the SDK, not
     * when the test instance is built; the !! fails the test if no service has that name.
     */
    private val login get() = TapTapServices.find("TapTapLogin")!!
    /**
     * Thread-safe because the test thread polls it in waitUntil while callbacks may add to it from
     * elsewhere.
     */
    private val results = CopyOnWriteArrayList<String>()

    /**
     * Maps each outcome to one string: success plus show(result), fail plus the exception message,
     * or cancel; with show = openId, alice's account records "success client-1-alice".
     */
    private fun <T> recorder(show: (T) -> String = { it.toString() }) = object : TapTapCallback<T> {
        override fun onSuccess(result: T) { results.add("success ${show(result)}") }
        override fun onFail(exception: TapTapException) { results.add("fail ${exception.message}") }
        override fun onCancel() { results.add("cancel") }
    }

    @Before
    fun setUp() {
        TapTapSdk.init(app, TapTapSdkOptions(SdkTestServer.CLIENT_ID, SdkTestServer.CLIENT_TOKEN, 0))
    }

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The player at the sign-in page that [activity] opened; its answer comes back to the game. */
    private fun player(activity: Activity, approve: Boolean = true, user: String = "alice", rewrite: (String) -> String = { it }) {
        // Consumes the started intent, so a second login on the same activity is answered from its
        // own page.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // decide tells the server the player's answer and returns the redirect URL; rewrite lets a
        // test alter it before the game receives it.
        val redirect = rewrite(SignInPage.decide(page.data.toString(), server.url, approve, user))
        Robolectric.buildActivity(TapLoginRedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create()
    }

    @Test
    fun loginWithScopesEndsWithTheAccountKept() {
        val activity = activity()
        TapTapLogin.loginWithScopes(activity, arrayOf("public_profile"), recorder<TapTapAccount> { it.openId })
        player(activity)
        // The outcome may be recorded after create() returns, so poll rather than assert at once.
        waitUntil { results.isNotEmpty() }

        assertEquals(listOf("success client-1-alice"), results)
        val account = TapTapLogin.getCurrentTapAccount()!!
        assertEquals("alice@example.com", account.email)
        assertTrue((login.execute(app, "getAccount", emptyMap<String, Any>()) as String).contains("client-1-alice"))
        val kept = TapTapKit.context.getSharedPreferences("com.taptap.sdk.login", Context.MODE_PRIVATE).getString("account", "")!!
        assertEquals("client-1-alice", TapJson.deserialize<TapTapAccount>(kept)!!.openId)

        val url = "https://open.api-cn.example/account/basic-info/v1?client_id=client-1"
        // The test server matches the header to method, path and host: it fits the GET it was made
        // for but not a POST, and without a method the service gives null.
        val header = login.execute(app, "obtainAuthorization", mapOf("url" to url, "method" to "GET")) as String
        assertNotNull(server.tokenOf(header, "GET", "/account/basic-info/v1?client_id=client-1", "open.api-cn.example"))
        assertNull(server.tokenOf(header, "POST", "/account/basic-info/v1?client_id=client-1", "open.api-cn.example"))
        assertNull(login.execute(app, "obtainAuthorization", mapOf("url" to url)))
    }

    @Test
    fun authWithScopeThroughTheClientLoginAnswersTheTokenAsJson() {
        val asked = CopyOnWriteArrayList<String>()
        // With a client login callback registered, authWithScope hands the requested scopes to it
        // as JSON; continueWebLogin then opens the page carrying its token as login_token.
        login.execute(app, "registerClientLoginCallback", mapOf("callback" to { json: String -> asked.add(json) }))
        val activity = activity()
        login.execute(app, "authWithScope", mapOf("context" to activity, "scopes" to arrayOf("compliance"),
            "callback" to recorder<String>()))
        assertEquals(listOf("{\"scopes\":[\"compliance\"]}"), asked)

        login.execute(app, "continueWebLogin", mapOf("token" to "phone-token", "preferredLoginType" to "phone"))
        // peek leaves the intent in place so player() can still take it.
        val page = shadowOf(activity).peekNextStartedActivity().data!!
        assertEquals("phone-token", page.getQueryParameter("login_token"))
        player(activity)
        waitUntil { results.isNotEmpty() }
        assertTrue(results.single(), results.single().startsWith("success {") && results.single().contains("\"scope\":\"compliance\""))

        results.clear()
        login.execute(app, "authWithScope", mapOf("context" to activity, "scopes" to arrayOf("compliance"),
            "callback" to recorder<String>()))
        // Cancelling the pending request answers its callback with cancel; a second cancelLogin
        // right after gives null.
        login.execute(app, "cancelLogin", emptyMap<String, Any>())
        login.execute(app, "removeClientLoginCallback", emptyMap<String, Any>())
        assertEquals(listOf("cancel"), results)
        assertNull(login.execute(app, "cancelLogin", emptyMap<String, Any>()))
    }

    @Test
    fun aRefusedApprovalCancelsAndAForgedCodeFails() {
        val activity = activity()
        TapTapLogin.loginWithScopes(activity, arrayOf("basic_info"), recorder<TapTapAccount> { it.openId })
        // No waiting here: cancel is already recorded once the redirect activity is created.
        player(activity, approve = false)
        assertEquals(listOf("cancel"), results)

        results.clear()
        TapTapLogin.loginWithScopes(activity, arrayOf("basic_info"), recorder<TapTapAccount> { it.openId })
        // Swapping the code parameter for a made-up one makes the token fetch fail, after which
        // neither an account nor an authorization is available.
        player(activity) { it.replace(Regex("code=[^&]+"), "code=forged") }
        waitUntil { results.isNotEmpty() }
        assertEquals(listOf("fail Fail to fetch token"), results)
        assertNull(login.execute(app, "getAccount", emptyMap<String, Any>()))
        assertNull(login.execute(app, "obtainAuthorization", mapOf("url" to "https://x.example/a", "method" to "GET")))
    }
}
