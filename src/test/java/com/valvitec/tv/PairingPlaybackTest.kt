/*
 * Covers the splash hand-off, pairing and playback order of MainActivity under Robolectric, each
 * test starting its own StandInServer through start. Pairing tests launch without a token, read
 * the six-character code from the screen and pair it through the server's admin route. The
 * activity has to notice the pairing by itself, save the token and load the screen. Playback tests
 * assign playlists and follow what the activity shows and requests: decoded images, loaded web
 * pages, the player's current item and reported play events. The DASH tests follow a failing item
 * through a CDN refresh to the skip that moves on, including an answer that arrives after that
 * skip.
 */
package com.valvitec.tv

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import com.valvitec.tv.TestSupport.call
import com.valvitec.tv.TestSupport.intercept
import com.valvitec.tv.TestSupport.itemJson
import com.valvitec.tv.TestSupport.launch
import com.valvitec.tv.TestSupport.pairScreen
import com.valvitec.tv.TestSupport.playlistJson
import com.valvitec.tv.TestSupport.prefs
import com.valvitec.tv.TestSupport.shown
import com.valvitec.tv.TestSupport.waitUntil
import com.google.gson.JsonParser
import com.valvitec.tv.server.StandInServer
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PairingPlaybackTest {
    private var server: StandInServer? = null

    /**
     * ttlMs is how long a pairing code lives (0 makes the first one expire at once), and port lets
     * a test bind to a port it chose earlier.
     */
    private fun start(ttlMs: Long = 600_000, port: Int = 0) =
        StandInServer(TestSupport.mediaDir(), ttlMs).start(port).also { server = it }

    @After
    fun stop() {
        server?.stop()
    }

    @Test
    fun splashOpensMainActivityAfterTwoSeconds() {
        // No activity may have started after 1900 ms, and MainActivity must have started with the
        // splash finishing by 2100 ms. The hand-off delay therefore lies between those two marks.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS)
        assertNull(app.peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun pairingShowsCodeKeepsTokenAndLoadsScreen() {
        // The activity shows a code but has no token. Pairing that code and assigning a playlist
        // on the server must make the waiting activity store the token under KEY_TOKEN, hide the
        // pairing view and load the page.
        val s = start()
        call(s, "POST", "/admin/playlist", playlistJson("pl1", itemJson("w1", "web", "https://example.org/page", 1, 30)))
        val a = launch(s).get()
        waitUntil("pairing code") { a.pairingCode.text.length == 6 }
        assertTrue(shown(a.findViewById(R.id.pairing_view)))

        val token = JsonParser.parseString(call(s, "POST", "/admin/pair/${a.pairingCode.text}"))
            .asJsonObject.get("deviceToken").asString
        call(s, "POST", "/admin/screen/$token", """{"playlistId":"pl1"}""")
        waitUntil("web page of the screen's playlist") {
            shadowOf(a.webView).lastLoadedUrl == "https://example.org/page" && shown(a.webView)
        }
        assertEquals(token, prefs().getString(MainActivity.KEY_TOKEN, null))
        assertFalse(shown(a.findViewById(R.id.pairing_view)))
    }

    @Test
    fun playlistPlaysImageWebAndVideoInOrderAndWraps() {
        val s = start()
        val token = pairScreen(s)
        // The orders differ from list order (vid 3, img 1, web 2). The expected run of image, web,
        // video and back to the image at index 0 therefore checks sorting by order, not list
        // position.
        call(s, "POST", "/admin/playlist", playlistJson("pl1",
            itemJson("vid", "video", "/media/clip.wav", 3, null),
            itemJson("img", "image", "/media/pic.png", 1),
            itemJson("web", "web", "${s.baseUrl}/media/page.html", 2)))
        call(s, "POST", "/admin/screen/$token", """{"playlistId":"pl1"}""")
        val a = launch(s, token).get()

        // A bitmap 64 wide shows that the image was decoded, not just that some drawable was set.
        waitUntil("image decoded") { shown(a.imageView) && (a.imageView.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
        waitUntil("web page") { shown(a.webView) && shadowOf(a.webView).lastLoadedUrl == "${s.baseUrl}/media/page.html" }
        assertFalse(shown(a.imageView))
        waitUntil("video item") {
            shown(a.playerView) && a.player?.currentMediaItem?.localConfiguration?.uri.toString().endsWith(".wav")
        }
        waitUntil("wrap to the image") { shown(a.imageView) && a.currentIndex == 0 }
        assertFalse(shown(a.playerView))
        // At least three play events must be reported, and the first must be for img, the first
        // item by order.
        waitUntil("play events reported") { s.recorded("/api/play-event").size >= 3 }
        assertTrue(s.recorded("/api/play-event").first().body.contains("\"contentId\":\"img\""))
    }

    @Test
    fun screenWithoutPlaylistShowsEmptyView() {
        val s = start()
        val token = pairScreen(s)
        val a = launch(s, token).get()
        waitUntil("empty view") { shown(a.emptyView) }
        assertFalse(shown(a.webView) || shown(a.imageView) || shown(a.playerView))
    }

    @Test
    fun failedPairingRequestRetries() {
        // Opening and closing a ServerSocket finds a port with nothing listening, so the first
        // code request fails. A server started on that port later must let the activity's retry
        // get a code without relaunching.
        val port = ServerSocket(0).use { it.localPort }
        prefs().edit().putString(MainActivity.KEY_SERVER_URL, "http://127.0.0.1:$port").commit()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("failure shown") { a.pairingStatus.text.startsWith("Failed to get code") }
        start(port = port)
        waitUntil("code after retry") { a.pairingCode.text.length == 6 }
    }

    @Test
    fun expiredCodeStartsPairingAgain() {
        // With ttl 0 the first code expires at once. The activity must poll pair-status for that
        // code and then show a different one.
        val s = start(ttlMs = 0)
        val a = launch(s).get()
        waitUntil("first code") { a.pairingCode.text.length == 6 }
        val first = a.pairingCode.text.toString()
        waitUntil("a new code") { a.pairingCode.text.length == 6 && a.pairingCode.text.toString() != first }
        assertTrue(s.recorded("/api/screens/pair-status/$first").isNotEmpty())
    }

    /** Pairs a screen whose playlist is a DASH item the stand-in does not serve, then a web page. */
    private fun dashThenWebScreen(s: StandInServer): String {
        val token = pairScreen(s)
        call(s, "POST", "/admin/playlist", playlistJson("pl1",
            itemJson("live", "video", "/media/stream.mpd", 1, null),
            itemJson("web", "web", "https://example.org/after", 2, 30)))
        call(s, "POST", "/admin/screen/$token", """{"playlistId":"pl1"}""")
        return token
    }

    @Test
    fun failingDashItemRefreshesCdnRetriesThenSkips() {
        val s = start()
        val token = dashThenWebScreen(s)
        val a = launch(s, token).get()

        waitUntil("fresh URL asked for") { s.recorded("/media/stream.mpd?sig=").isNotEmpty() }
        // single() requires exactly one refresh request, carrying the item's contentId and the
        // device token. After the fresh manifest also fails, there is no second refresh, only the
        // skip to the web item.
        val refresh = s.recorded("/api/refresh-cdn").single().body
        assertTrue(refresh.contains("\"contentId\":\"live\"") && refresh.contains("\"deviceToken\":\"$token\""))
        waitUntil("skipped to the web item") { shown(a.webView) && shadowOf(a.webView).lastLoadedUrl == "https://example.org/after" }
    }

    @Test
    fun cdnAnswerAfterTheFallbackSkipIsDropped() {
        val s = start()
        val token = dashThenWebScreen(s)
        // The fresh URL is held back until the 5 s fallback has skipped to the next item.
        val answer = CountDownLatch(1)
        // The interceptor blocks the refresh-cdn request for up to 20 s. Returning null then lets
        // the normal answer go out.
        intercept(s) { if (it.path == "/api/refresh-cdn") answer.await(20, TimeUnit.SECONDS); null }
        val a = launch(s, token).get()

        waitUntil("skipped to the web item") { shown(a.webView) && shadowOf(a.webView).lastLoadedUrl == "https://example.org/after" }
        answer.countDown()
        waitUntil("fresh URL given") { s.recorded("/api/refresh-cdn").isNotEmpty() }
        // About 1.5 s of wall time gives the late answer a chance to be acted on. The asserts then
        // show it was dropped: no signed manifest fetch, still index 1 on the web item.
        val handled = System.currentTimeMillis() + 1500
        waitUntil("late answer handled") { System.currentTimeMillis() > handled }
        assertTrue(s.recorded("/media/stream.mpd?sig=").isEmpty())
        assertEquals(1, a.currentIndex)
        assertTrue(shown(a.webView))
    }
}
